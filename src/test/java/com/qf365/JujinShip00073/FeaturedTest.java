/*
 * Drives the featured-products screen end to end against the local content server. Each test seeds
 * server rows, launches the app through its splash screen and waits for the grid or a dialog to
 * settle. It then checks what is shown, what was opened and which CLIENT_LOG rows reached the
 * server.
 */
package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FeaturedTest extends AppTestBase {
	private GridView grid(TupianActivity t, int rows) {
		GridView grid = (GridView) t.findViewById(R.id.product_grid);
		// Requiring both the row count and a finished load stops the wait from passing while a
		// page is still being fetched and the count only happens to match.
		waitFor(() -> grid.getAdapter().getCount() == rows && loaded(t));
		return grid;
	}

	@Test
	public void gridShowsProductsAndPagesOnScroll() throws Exception {
		product("KH_JINGPIN", "1", "ORIGINALPRICE", "58元");
		// There are twenty-five products and a page shows twenty. The first scroll must fetch the
		// last five, and that short second page ends paging.
		for (int i = 2; i <= 25; i++) {
			product("KH_JINGPIN", String.valueOf(i));
		}
		TupianActivity t = launch();
		GridView grid = grid(t, 20);
		assertEquals("商品1", text(grid, 0, R.id.jinxuan_title));
		// The grid shows DANJIA with its trailing unit dropped ("1元" gives "1") and the original
		// price with a ¥ prefix ("58元" gives "¥58").
		assertEquals("1", text(grid, 0, R.id.jinxuan_jiage));
		assertEquals("¥58", text(grid, 0, R.id.jinxuan_jiage_original));
		// a cell reused for a product without an original price shows none
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(1, cell, grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.jinxuan_jiage_original)).getText().toString());
		scrollToEnd(grid);
		// The grid must keep its 20 rows while the UI thread is busy with the page load, before
		// the wait for all 25.
		staysWhileUiThreadBusy(grid, 20);
		grid(t, 25);
		// the short page ended paging: another scroll starts no load
		scrollToEnd(grid);
		assertFalse(t.progressDialog.isShowing());
	}

	@Test
	public void refreshButtonLoadsWhatTheServerNowHas() throws Exception {
		TupianActivity t = launch();
		GridView grid = grid(t, 0);
		product("KH_JINGPIN", "1");
		// The first load found nothing, so refresh must pick up the product added afterwards.
		refresh(t, grid, 1);
		// after a page has loaded, refresh loads page one again
		product("KH_JINGPIN", "9");
		refresh(t, grid, 2);
		assertEquals("商品9", text(grid, 1, R.id.jinxuan_title));
	}

	@Test
	public void whenServerFailsCachedRowsShow() throws Exception {
		product("KH_JINGPIN", "1");
		product("KH_JINGPIN", "2", "KHSPURL", "https://example.com/shop/2");
		grid(launch(), 2);
		// Waiting until the cache table holds both rows makes sure the offline start below reads a
		// complete cache.
		waitFor(() -> count("SELECT * FROM KH_JINGPIN") == 2);
		server.stop();
		// With the server stopped, a fresh featured screen must fall back to the cached rows.
		TupianActivity again = start(TupianActivity.class, null);
		GridView cached = grid(again, 2);
		assertEquals("商品2", text(cached, 1, R.id.jinxuan_title));
		// a cached row opens its detail with the shop link that the cache kept
		cached.performItemClick(null, 1, 1);
		assertEquals("https://example.com/shop/2", next(TupianItemsActivity.class).getIntent().getStringExtra("KHSPURL"));
	}

	@Test
	public void backAsksBeforeExitAndLogs() {
		TupianActivity t = launch();
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = dialog("提示");
		assertEquals("确定要退出程序吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the exit finishes the screen and sends exactly one CLIENT_LOG row with
		// OP_TYPE 2.
		waitFor(() -> t.isFinishing() && received("CLIENT_LOG", "OP_TYPE", "2") == 1);
	}

	@Test
	public void adsShowLogOpenAndClose() throws Exception {
		add("GETGUANGGAO", "TID", "a1", "URL", "https://example.com/a1", "PICURL", picture("a1.png"));
		add("GETGUANGGAO", "TID", "a2", "URL", "https://example.com/a2", "PICURL", picture("a2.png"));
		TupianActivity t = launch();
		LinearLayout ad = (LinearLayout) t.findViewById(R.id.rl_ad);
		// The ad bar holds one ad view whose picture has loaded, and the first ad's exposure has
		// been logged exactly once.
		waitFor(() -> ad.getChildCount() == 1 && showsBitmap((ImageView) t.findViewById(R.id.ad_img_content))
				&& received("CLIENT_LOG", "EXP", "a1") == 1);
		t.findViewById(R.id.ad_img_content).performClick();
		viewed("https://example.com/a1");
		// the next ad follows after ad_interval seconds
		waitFor(() -> received("CLIENT_LOG", "EXP", "a2") == 1);
		t.findViewById(R.id.ad_close).performClick();
		// Closing the ad empties the bar and clears the static enable_ad flag.
		assertEquals(0, ad.getChildCount());
		assertFalse(BaseActivity.enable_ad);
	}

	private TupianItemsActivity openDetail() throws Exception {
		// One product with a picture, an original price and a short link. Its sales count, freight
		// and area come through a separate SHANGPINS_EXP row keyed by the same NUM_IID.
		product("KH_JINGPIN", "7", "ORIGINALPRICE", "58元", "PICURL_M", picture("p7.png"), "DWZURL_M", "https://example.com/d7");
		add("SHANGPINS_EXP", "NUM_IID", "7", "ACT", "120", "FREIGHT", "10", "AREA", "浙江 杭州");
		GridView grid = grid(launch(), 1);
		grid.performItemClick(null, 0, 0);
		return next(TupianItemsActivity.class);
	}

	@Test
	public void detailShowsProductAndGoesToShop() throws Exception {
		TupianItemsActivity d = openDetail();
		assertEquals("商品7", text(d, R.id.product_title));
		assertEquals("7", text(d, R.id.product_jiage));
		TextView original = (TextView) d.findViewById(R.id.product_jiage_original);
		assertEquals("¥58", original.getText().toString());
		// The original price must be drawn struck through.
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("店铺7", text(d, R.id.product_dianpu_nick));
		waitFor(() -> text(d, R.id.product_area).equals("浙江 杭州"));
		assertEquals("120", text(d, R.id.product_yishouchu));
		assertEquals("¥10", text(d, R.id.product_yunfei));
		waitFor(() -> showsBitmap((ImageView) d.findViewById(R.id.product_img)));
		// Once the product picture shows, the share image file must exist under basedir.
		assertTrue(new File(BaseActivity.basedir + BaseActivity.share_filename).isFile());
		d.findViewById(R.id.button_qkk).performClick();
		viewed("https://example.com/p7");
		// Going to the shop opens KHSPURL_M with ACTION_VIEW and logs OP_TYPE 4 and OP_TYPE 6 once
		// each.
		waitFor(() -> received("CLIENT_LOG", "OP_TYPE", "4") == 1 && received("CLIENT_LOG", "OP_TYPE", "6") == 1);
	}

	@Test
	public void shareHandsTextToShareSheetAndToasts() throws Exception {
		TupianItemsActivity d = openDetail();
		d.findViewById(R.id.button_fxd).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title followed directly by DWZURL_M, with no separator.
		assertEquals("商品7https://example.com/d7", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> received("CLIENT_LOG", "OP_TYPE", "5") == 1);
	}

	@Test
	public void bottomBarOpensEachScreen() {
		TupianActivity t = launch();
		// The bottom buttons act on touch-down, so press dispatches ACTION_DOWN instead of a
		// click. The first button opens the featured screen again.
		press(t, R.id.bottombtn1, TupianActivity.class);
		press(t, R.id.bottombtn2, MenuActivity.class);
		press(t, R.id.bottombtn3, HuoDongActivity.class);
		press(t, R.id.bottombtn4, ZixunActivity.class);
		press(t, R.id.bottombtn5, MoreToolActivity.class);
	}
}
