/*
 * Covers the list screens: activities and news from the bottom bar, and the app store from the
 * more-tools page. Each test seeds server rows, opens the screen and uses list to wait until the
 * adapter holds the expected count and the progress dialog has closed. It then checks row texts,
 * where a click leads, that refresh loads page one again and that reused rows show no stale
 * picture.
 */
package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestBase {
	private static ListView list(BaseActivity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// Unlike the featured grid's wait, this one checks only the progress dialog, not
		// EnableRefresh.
		waitFor(() -> list.getAdapter().getCount() == rows && !a.progressDialog.isShowing());
		return list;
	}

	@Test
	public void activitiesOpenTheirPageInTheBrowser() throws Exception {
		add("HUODONG", "TITLE", "双十一", "DESP", "全场五折", "PICURL", picture("h1.png"), "URL", "https://example.com/h1");
		HuoDongActivity h = press(launch(), R.id.bottombtn3, HuoDongActivity.class);
		ListView list = list(h, R.id.company_news_refresh_list, 1);
		assertEquals("全场五折", text(list, 0, R.id.info));
		list.performItemClick(null, 0, 0);
		assertEquals("https://example.com/h1", next(BrowseActivity.class).getIntent().getStringExtra("KHSPURL"));
		// after a page has loaded, refresh loads page one again
		add("HUODONG", "TITLE", "年货节", "DESP", "", "PICURL", "", "URL", "");
		refresh(h, list, 2);
		// Row 0 has a picture and row 1 has none. A view reused for row 1 must keep the mrt
		// placeholder after row 0's picture arrives.
		reusedRowShowsNoOldPicture(list, 0, 1, R.id.img_content, R.drawable.mrt);
	}

	@Test
	public void browserShowsThePageAndItsTitleOnceLoaded() throws Exception {
		add("HUODONG", "TITLE", "双十一", "DESP", "", "PICURL", "", "URL", "https://example.com/h1");
		list(press(launch(), R.id.bottombtn3, HuoDongActivity.class), R.id.company_news_refresh_list, 1)
				.performItemClick(null, 0, 0);
		BrowseActivity b = next(BrowseActivity.class);
		WebView wv = (WebView) b.findViewById(R.id.wv);
		assertEquals("https://example.com/h1", shadowOf(wv).getLastLoadedUrl());
		// The waiting image stays visible until onPageFinished, which the test calls on the
		// installed client itself.
		assertEquals(View.VISIBLE, b.findViewById(R.id.img_wait_load).getVisibility());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://example.com/h1");
		assertEquals(View.GONE, b.findViewById(R.id.img_wait_load).getVisibility());
		assertEquals(wv.getTitle(), text(b, R.id.wv_title));
	}

	@Test
	public void newsShowDatesAndOpenDetailOrTheirLink() throws Exception {
		add("KEHUZIXUN", "QID", "1", "QTITLE", "新品上市", "QCONTENT", "秋季新品", "ADDTIME", "20130605155204",
				"QPICURL", picture("n1.png"), "URL", "");
		add("KEHUZIXUN", "QID", "2", "QTITLE", "外部新闻", "ADDTIME", "20130606090000", "URL", "https://example.com/n2");
		ZixunActivity z = press(launch(), R.id.bottombtn4, ZixunActivity.class);
		ListView list = list(z, R.id.company_news_refresh_list, 2);
		assertEquals("新品上市", text(list, 0, R.id.title));
		// ADDTIME 20130605155204 is shown as year, month and day, then hour:minute, with the
		// seconds dropped.
		assertEquals("2013年06月05日  15:52", text(list, 0, R.id.info));
		// A news row with a URL opens that URL with ACTION_VIEW, and a row with an empty URL opens
		// the detail screen.
		list.performItemClick(null, 1, 1);
		viewed("https://example.com/n2");
		list.performItemClick(null, 0, 0);
		ZixunItemsActivity d = next(ZixunItemsActivity.class);
		assertEquals("新品上市", text(d, R.id.text_qydt_item_title));
		assertEquals("2013年06月05日  15:52", text(d, R.id.text_qydt_item_time));
		assertEquals("秋季新品", text(d, R.id.text_qydt_item_content));
		waitFor(() -> showsBitmap((ImageView) d.findViewById(R.id.zixunx_content_img)));
		d.findViewById(R.id.fanhui_button).performClick();
		assertEquals(true, d.isFinishing());
		// after a page has loaded, refresh loads page one again; a row may come without a time
		add("KEHUZIXUN", "QID", "3", "QTITLE", "秋装", "URL", "");
		refresh(z, list, 3);
		assertEquals("秋装", text(list, 2, R.id.title));
	}

	@Test
	public void pushedNewsOpenedInANewProcessShowTheirPicture() throws Exception {
		// picture returns an address holding a {server} placeholder, so here it is replaced by
		// hand with the live server address the push would carry.
		String url = picture("n1.png").replace("{server}", System.getProperty("aop.server"));
		// the push names no id and no time
		Intent push = new Intent(app, ZixunItemsActivity.class).putExtra("mokuai", "").putExtra("QPICURL", url);
		ZixunItemsActivity d = start(ZixunItemsActivity.class, push);
		waitFor(() -> showsBitmap((ImageView) d.findViewById(R.id.zixunx_content_img)));
	}

	@Test
	public void nothingFoundGivesAnEmptyListWithoutError() {
		ZixunActivity z = press(launch(), R.id.bottombtn4, ZixunActivity.class);
		list(z, R.id.company_news_refresh_list, 0);
		// An empty result must produce no error toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void storeAsksBeforeAPackageAndBrowsesAWebLink() throws Exception {
		add("SHOWAPPSTORE", "SHOW", "1");
		add("JINGCAITUIJIAN", "TITLE", "记账本", "DESP", "", "PICURL", picture("a1.png"), "DOWNLOADURL", "https://example.com/a.apk");
		add("JINGCAITUIJIAN", "TITLE", "天气", "DESP", "", "PICURL", "", "DOWNLOADURL", "https://example.com/weather");
		TupianActivity t = launch();
		waitFor(() -> BaseActivity.showappstore);
		MoreToolActivity more = press(t, R.id.bottombtn5, MoreToolActivity.class);
		// SHOWAPPSTORE set to 1 makes the store entry visible on the more-tools page.
		assertEquals(View.VISIBLE, more.findViewById(R.id.tool_layout_5).getVisibility());
		AppStoreActivity store = click(more, R.id.tool_button_5, AppStoreActivity.class);
		ListView list = list(store, R.id.appstore_list, 2);
		assertEquals("记账本", text(list, 0, R.id.title));
		reusedRowShowsNoOldPicture(list, 0, 1, R.id.app_img, R.drawable.mrt);
		// after a page has loaded, refresh loads page one again
		add("JINGCAITUIJIAN", "TITLE", "闹钟", "DESP", "", "PICURL", "", "DOWNLOADURL", "");
		refresh(store, list, 3);
		// The web link in row 1 opens in the built-in browser. The .apk in row 0 first asks in a
		// dialog, starts nothing until the dialog is confirmed, and then opens with ACTION_VIEW.
		list.performItemClick(null, 1, 1);
		assertEquals("https://example.com/weather", next(BrowseActivity.class).getIntent().getStringExtra("KHSPURL"));
		list.performItemClick(null, 0, 0);
		AlertDialog ask = dialog("下载文件");
		assertNull(shadowOf(app).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		viewed("https://example.com/a.apk");
	}
}
