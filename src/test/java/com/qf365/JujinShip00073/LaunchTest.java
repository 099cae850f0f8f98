/*
 * Checks what starting the app through its splash screen does. On start it opens the cache
 * database, creates the shop picture folder and sets the client id. It checks the version, fetches
 * app-store and shop settings, and logs usage with the cell location. Without a network, only an
 * error dialog appears and no screen opens.
 */
package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class LaunchTest extends AppTestBase {
	@Test
	public void splashPreparesTheAppAndOpensFeatured() {
		launch();
		assertTrue(BaseActivity.dbwrite.isOpen());
		assertTrue(new File(BaseActivity.basedir + "/qianfan365/dianpupic/").isDirectory());
		assertEquals("00073", BaseActivity.app_clientid);
	}

	@Test
	public void withoutNetworkOnlyTheErrorDialogShows() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(SplashActivity.class, null);
		dialog("网络错误");
		// Waiting and then running the pending main-looper tasks makes sure no delayed screen
		// start was merely still queued.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void firstStartChecksVersionLogsAndLoadsShops() throws Exception {
		add("UPDATE_VERSION", "VERSION", "2.0", "QURL", "https://example.com/new.apk");
		add("SHOWAPPSTORE", "SHOW", "1");
		add("DIANPU", "PICURL", "{server}/s1.png", "URL", "https://example.com/s1");
		launch();
		// A newer version on the server brings up the update dialog, and confirming it opens QURL.
		dialog("软件更新").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		viewed("https://example.com/new.apk");
		waitFor(() -> BaseActivity.showappstore && BaseActivity.dianpu != null);
		assertEquals("https://example.com/s1", BaseActivity.dianpu.get(0).get("URL"));
		assertTrue(ShadowLog.getLogsForTag("MobileProbe").get(0).msg.contains("1000073"));
	}

	@Test
	public void usageLogReachesServerWithCellLocation() {
		launch();
		waitFor(() -> received("CLIENT_LOG", "OP_TYPE", "1") == 1);
		// The location is the LAC and CID that setUpPhone gives the fake cell, followed by -1.
		assertEquals(1, received("CLIENT_LOG", "LOCATION", "4101,20211,-1"));
	}
}
