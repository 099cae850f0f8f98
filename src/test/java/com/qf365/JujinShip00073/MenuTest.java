/*
 * Robolectric tests of the category home screen, reached from the featured screen's second bottom
 * button. They cover the category grid and its cached pictures, the shop gallery with its dots and
 * built-in pictures, push notifications, category product lists, falling back to cached rows when
 * the server stops, ending the gallery threads on close, and purging old cached rows. Most tests
 * put content on the server before the first screen starts, then poll with waitFor, because the
 * screens load off the main thread.
 */
package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class MenuTest extends AppTestBase {
	/**
	 * Starts the featured screen and presses its second bottom button, so the category screen
	 * always opens the way a user reaches it.
	 */
	private MenuActivity menu() {
		return press(launch(), R.id.bottombtn2, MenuActivity.class);
	}

	private GridView grid(MenuActivity m, int rows) {
		GridView grid = (GridView) m.findViewById(R.id.product_grid);
		// Waits for the expected row count and also for loaded(m), so callers never read cells
		// while the screen is still loading.
		waitFor(() -> grid.getAdapter().getCount() == rows && loaded(m));
		return grid;
	}

	/**
	 * Finds which indicator dot is current from the drawable resource each dot's background was
	 * built from. It returns -1 when no dot is marked, so a gallery that never marks a dot fails
	 * the comparisons.
	 */
	private static int curDot(MenuActivity m) {
		LinearLayout dots = (LinearLayout) m.findViewById(R.id.gallery_point_linear);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Robolectric's shadow keeps the resource id a drawable was created from, which is the
			// only way here to tell the current dot from the others.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void categoriesShowWithCachedRoundPicturesAndOpenTheirProducts() throws Exception {
		String url = picture("c1.png");
		add("GETCATS", "CID", "1", "NAME", "女装", "CATPICURL", url);
		MenuActivity m = menu();
		GridView grid = grid(m, 1);
		assertEquals("女装", text(grid, 0, R.id.title));
		add("GETCATS", "CID", "2", "NAME", "男装", "CATPICURL", "");
		refresh(m, grid, 2);
		// The cached file is named after the address the app actually fetched, with the server
		// placeholder filled in, not after the row's raw value.
		String served = url.replace("{server}", System.getProperty("aop.server"));
		assertTrue(new File(m.filepath + Utils.getMD5(served) + ".jpg").isFile());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertTrue(showsBitmap((ImageView) cell.findViewById(R.id.img_content)));
		grid.performItemClick(null, 0, 0);
		ProductListActivity list = next(ProductListActivity.class);
		assertEquals("女装", text(list, R.id.mokuai_title));
	}

	@Test
	public void galleryAdvancesWithItsDotsAndOpensTheShop() throws Exception {
		add("DIANPU", "PICURL", picture("s1.png"), "URL", "https://example.com/s1");
		add("DIANPU", "PICURL", picture("s2.png"), "URL", "https://example.com/s2");
		TupianActivity t = launch();
		// The featured screen must have stored the shops before the category screen opens;
		// otherwise the gallery is built from the built-in pictures instead.
		waitFor(() -> BaseActivity.dianpu != null);
		MenuActivity m = press(t, R.id.bottombtn2, MenuActivity.class);
		assertEquals(2, ((LinearLayout) m.findViewById(R.id.gallery_point_linear)).getChildCount());
		assertEquals(0, curDot(m));
		GuideGallery gallery = (GuideGallery) m.findViewById(R.id.image_wall_gallery);
		waitFor(() -> gallery.getSelectedItemPosition() == 1 && curDot(m) == 1);
		// Position 3 is past the two shops yet opens the second one (3 mod 2 = 1), so gallery
		// positions wrap around the shop list.
		gallery.performItemClick(null, 3, 3);
		BrowseActivity browse = next(BrowseActivity.class);
		assertEquals("https://example.com/s2", browse.getIntent().getStringExtra("KHSPURL"));
	}

	@Test
	public void withoutShopsTheGalleryShowsBuiltInPictures() {
		MenuActivity m = menu();
		GuideGallery gallery = (GuideGallery) m.findViewById(R.id.image_wall_gallery);
		assertTrue(gallery.getAdapter() instanceof ImageAdapter);
		assertEquals(3, ((LinearLayout) m.findViewById(R.id.gallery_point_linear)).getChildCount());
		// Position 4 lies beyond the three built-in pictures and still yields one, so these
		// positions wrap as well.
		View item = gallery.getAdapter().getView(4, null, gallery);
		assertEquals(R.drawable.sylb_2,
				shadowOf(((ImageView) item.findViewById(R.id.gallery_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newerPushRaisesNotificationOpeningNewsDetail() throws Exception {
		add("QUERY_TUISONG", "QID", "5", "QTITLE", "上新", "QCONTENT", "新品到货");
		MenuActivity m = menu();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's intent carries an empty "mokuai" extra, and the detail screen opened
		// with it still shows the pushed content.
		assertEquals("", open.getStringExtra("mokuai"));
		ZixunItemsActivity detail = start(ZixunItemsActivity.class, open);
		assertEquals("新品到货", text(detail, R.id.text_qydt_item_content));
		detail.findViewById(R.id.fanhui_button).performClick();
		next(TupianActivity.class);
		// the same push again: its QID is not newer than the stored one
		start(MenuActivity.class, null);
		// The sleep gives the push check time to run again, and idling the main looper flushes
		// anything it posted, so a second notification would be counted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void categoryProductsShowTheirCategoryWithBadge() throws Exception {
		add("GETCATS", "CID", "1", "NAME", "女装", "CATPICURL", "");
		product("KH_CAT_SHANGPIN", "1", "CATID", "1", "TUIJIAN", "1", "PICURL_S", picture("p1.png"));
		// Product 2 belongs to category 2, so only products 1 and 3 make up the two rows of
		// category 1.
		product("KH_CAT_SHANGPIN", "2", "CATID", "2");
		product("KH_CAT_SHANGPIN", "3", "CATID", "1");
		grid(menu(), 1).performItemClick(null, 0, 0);
		ProductListActivity p = next(ProductListActivity.class);
		ListView list = (ListView) p.findViewById(R.id.company_news_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		reusedRowShowsNoOldPicture(list, 0, 1, R.id.product_img, R.drawable.mrtx);
		assertEquals("商品1", text(list, 0, R.id.product_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tuijian_img).getVisibility());
		// a row without the badge shows nothing beside its price
		ViewGroup priceLine = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.product_jiage).getParent();
		for (int i = 1; i < priceLine.getChildCount(); i++) {
			assertEquals(View.GONE, priceLine.getChildAt(i).getVisibility());
		}
		// after a page has loaded, refresh loads page one again
		product("KH_CAT_SHANGPIN", "4", "CATID", "1");
		// With product 4 added, the list holds three rows and product 1 is still first. Refresh
		// therefore replaces the list with page one rather than appending to it.
		refresh(p, list, 3);
		list.performItemClick(null, 0, 0);
		assertEquals("商品1", text(next(TupianItemsActivity.class), R.id.product_title));
	}

	@Test
	public void whenServerFailsCachedCategoriesAndOnlyTheirProductsShow() throws Exception {
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		add("GETCATS", "CID", "1", "NAME", "女装", "CATPICURL", picture("c1.png"));
		add("GETCATS", "CID", "2", "NAME", "男装", "CATPICURL", picture("c2.png"));
		// ADDTIME is set to now so that the week-old purge cannot remove these cached products
		// before the offline part runs.
		product("KH_CAT_SHANGPIN", "1", "CATID", "1", "ADDTIME", now);
		product("KH_CAT_SHANGPIN", "2", "CATID", "2", "ADDTIME", now, "KHSPURL", "https://example.com/shop/2");
		GridView grid = grid(menu(), 2);
		// Opening each category once stores its products in the local cache, which the offline
		// part of the test reads back.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(null, i, i);
			ProductListActivity p = next(ProductListActivity.class);
			waitFor(() -> loaded(p));
		}
		waitFor(() -> count("SELECT * FROM KH_CAT_SHANGPIN") == 2 && count("SELECT * FROM GETCATS") == 2);
		// After the server stops, every request fails to connect, so the grid and the list below
		// can come only from the local database.
		server.stop();
		GridView cached = grid(start(MenuActivity.class, null), 2);
		assertEquals("男装", text(cached, 0, R.id.title));
		cached.performItemClick(null, 0, 0);
		ProductListActivity p = next(ProductListActivity.class);
		ListView list = (ListView) p.findViewById(R.id.company_news_refresh_list);
		// Also waits for the progress dialog to close, so the row count is read after the offline
		// load has finished.
		waitFor(() -> list.getAdapter().getCount() == 1 && !p.progressDialog.isShowing());
		assertEquals("商品2", text(list, 0, R.id.product_title));
		// a cached row opens its detail with the shop link that the cache kept
		list.performItemClick(null, 0, 0);
		assertEquals("https://example.com/shop/2", next(TupianItemsActivity.class).getIntent().getStringExtra("KHSPURL"));
	}

	@Test
	public void closedCategoryHomeEndsItsGalleryThreads() throws Exception {
		launch();
		ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity m = screen.get();
		// Read by reflection because the test needs the thread object itself, to check later that
		// it has ended.
		Thread watcher = ReflectionHelpers.getField(m, "timeThread");
		// the watcher has taken the resume
		waitFor(() -> m.timeFlag);
		screen.pause();
		// the gallery's next advance comes and waits while the screen is paused
		Thread.sleep(3500);
		screen.stop().destroy();
		waitFor(() -> !watcher.isAlive() && !runsIn(MenuActivity.ImageTimerTask.class));
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
		// this shows that closing the screen cancelled autoGallery.
		assertThrows(IllegalStateException.class, () -> m.autoGallery.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void weekOldCategoryRowsArePurged() {
		launch();
		// 6 days is 6*24*3600*1000 = 518,400,000 ms. The row is formatted the same way as ADDTIME,
		// so it stays newer than the purge limit.
		long sixDaysAgo = System.currentTimeMillis() - 6 * 24 * 3600 * 1000L;
		String recent = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(sixDaysAgo));
		BaseActivity.dbwrite.execSQL("INSERT INTO KH_CAT_SHANGPIN(CATID,NUM_IID,ADDTIME) VALUES (?,?,?),(?,?,?)",
				new Object[] {"1", "old", "20130605155204", "1", "new", recent});
		start(MenuActivity.class, null);
		// Only the 2013 row goes, so the purge limit lies somewhere beyond six days.
		waitFor(() -> count("SELECT * FROM KH_CAT_SHANGPIN WHERE NUM_IID='old'") == 0);
		assertEquals(1, count("SELECT * FROM KH_CAT_SHANGPIN WHERE NUM_IID='new'"));
	}
}
