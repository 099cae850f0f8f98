package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import aopserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the content server replacement with the test's rows, and the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected ContentServer server;
	protected Application app;
	private final List<MenuActivity> menus = new ArrayList<>();

	@Before
	public void setUpPhone() throws Exception {
		server = new ContentServer(new JSONObject(), tmp.getRoot());
		System.setProperty("aop.server", "http://127.0.0.1:" + server.start(0));
		app = RuntimeEnvironment.getApplication();
		dalvik.system.CloseGuard.setEnabled(false);
		// the user grants what the manifest asks for
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4101, 20211);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		// a new process: the app's statics start as they are declared
		BaseActivity.check_soft_version = true;
		BaseActivity.showappstore = false;
		BaseActivity.enable_ad = true;
		BaseActivity.curr_ad_index = 0;
		BaseActivity.guanggao = null;
		BaseActivity.dianpu = null;
		BaseActivity.dbHelper = null;
		BaseActivity.dbRead = null;
		BaseActivity.dbwrite = null;
		BaseActivity.Location = null;
		BaseActivity.imageCacheManager = null;
		QuickMarkActivity.bitmap = null;
		QuickMarkActivity.curr_ewm_str = "";
	}

	@After
	public void stopServer() {
		server.stop();
		// this process outlives the test: stop the galleries' timers, which only onDestroy stops
		for (MenuActivity menu : menus) {
			menu.autoGallery.cancel();
		}
	}

	protected static JSONObject row(String... kv) throws Exception {
		JSONObject row = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		return row;
	}

	protected void add(String name, String... kv) throws Exception {
		server.rows(name).put(row(kv));
	}

	/** A featured or category product row. */
	protected void product(String name, String id, String... more) throws Exception {
		List<String> kv = new ArrayList<>(List.of("NUM_IID", id, "TITLE", "商品" + id, "DANJIA", id + "元",
				"PICURL_S", "", "PICURL_M", "", "DIANPU_NICK", "店铺" + id, "TUIJIAN", "0",
				"KHSPURL_M", "https://example.com/p" + id));
		kv.addAll(List.of(more));
		add(name, kv.toArray(new String[0]));
	}

	/** Rows the server received under that name whose field has that value. */
	protected int received(String name, String field, String value) {
		JSONArray rows = server.rows(name);
		int n = 0;
		synchronized (server) {
			for (int i = 0; i < rows.length(); i++) {
				if (value.equals(rows.optJSONObject(i).optString(field))) {
					n++;
				}
			}
		}
		return n;
	}

	/** Rows that the app's cache database holds for that query. */
	protected static int count(String sql) {
		Cursor rows = BaseActivity.dbRead.rawQuery(sql, null);
		int n = rows.getCount();
		rows.close();
		return n;
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Whether no list load that the screen started still runs: EnableRefresh is true again, the dialog closed. */
	protected static boolean loaded(BaseActivity screen) {
		return ReflectionHelpers.<Boolean>getField(screen, "EnableRefresh") && !screen.progressDialog.isShowing();
	}

	/** Waits for the next started activity and starts it, checking its class. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = started();
		assertNotNull(intent.getComponent());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Starts a screen as Android does for that intent. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		if (activity instanceof MenuActivity) {
			menus.add((MenuActivity) activity);
		}
		return activity;
	}

	/** Waits for the app to start an activity and gives its intent. */
	protected Intent started() {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Waits for the app to open that address with ACTION_VIEW. */
	protected void viewed(String url) {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/** Starts the app from its launcher and returns the featured screen that the splash opens. */
	protected TupianActivity launch() {
		start(SplashActivity.class, null);
		return next(TupianActivity.class);
	}

	/** Presses a bottom-bar button, which acts on touch-down. */
	protected <T extends Activity> T press(Activity from, int id, Class<T> cls) {
		View button = from.findViewById(id);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return next(cls);
	}

	/** The text that the list shows in that view of that row. */
	protected static String text(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Scrolls a list so that its last row shows. */
	protected static void scrollToEnd(AbsListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int count = list.getAdapter().getCount();
		listener.onScroll(list, count - 1, 1, count);
	}

	/** Presses the screen's refresh button and waits for its list to hold that many rows again. */
	protected static void refresh(BaseActivity screen, AdapterView<?> list, int rows) throws InterruptedException {
		waitFor(() -> loaded(screen));
		int shown = list.getAdapter().getCount();
		screen.findViewById(R.id.sx_button).performClick();
		staysWhileUiThreadBusy(list, shown);
		waitFor(() -> list.getAdapter().getCount() == rows && loaded(screen));
	}

	/**
	 * While the UI thread is busy, a load that already has its page leaves the list as shown (that
	 * many rows), so a layout pass that another view starts then finds the list as its adapter
	 * last told it.
	 */
	protected static void staysWhileUiThreadBusy(AdapterView<?> list, int shown) throws InterruptedException {
		// the UI thread stays busy until the load has its page: it has changed the list, or it waits
		long end = System.currentTimeMillis() + 15000;
		while (list.getAdapter().getCount() == shown && !runs(frame -> frame.getMethodName().equals("showRowsOnUiThread"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		list.layout(0, 0, 480, 800);
		assertEquals(shown, list.getAdapter().getCount());
	}

	/**
	 * A row view reused for a row without a picture, before the picture of the row it showed came,
	 * keeps its placeholder.
	 */
	protected static void reusedRowShowsNoOldPicture(AdapterView<?> list, int withPicture, int without, int image,
			int placeholder) {
		View reused = list.getAdapter().getView(withPicture, null, list);
		list.getAdapter().getView(without, reused, list);
		// the pictures load one after another, so this row's picture comes after the reused one's
		View other = list.getAdapter().getView(withPicture, null, list);
		waitFor(() -> shownResource((ImageView) other.findViewById(image)) != placeholder);
		assertEquals(placeholder, shownResource((ImageView) reused.findViewById(image)));
	}

	private static int shownResource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Whether a thread still runs code declared inside that class. */
	protected static boolean runsIn(Class<?> cls) {
		return runs(frame -> frame.getClassName().equals(cls.getName()) || frame.getClassName().startsWith(cls.getName() + "$"));
	}

	/** Whether a thread's stack holds a frame that the test accepts. */
	protected static boolean runs(Predicate<StackTraceElement> test) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (test.test(frame)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits for the newest alert dialog to carry that title. */
	protected static AlertDialog dialog(String title) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Puts a picture file where the server serves it and gives its address as the server sends it. */
	protected String picture(String name) throws Exception {
		Files.copy(Paths.get("stubs/data/pics/p1.png"), new File(tmp.getRoot(), name).toPath());
		return "{server}/" + name;
	}

	protected static boolean showsBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable;
	}

	protected <T extends Activity> T click(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(cls);
	}
}
