/*
 * Robolectric tests of the tools screen, reached from the featured screen's fifth bottom button.
 * They cover the about dialog, the message switch, the ad rotation ending when the screen closes,
 * dropped double taps, the three outcomes of the update check, the length rule for feedback, and
 * the QR code fetched from the server. Several tests wait on toasts or on running threads, because
 * the work happens off the main thread.
 */
package com.qf365.JujinShip00073;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class MoreTest extends AppTestBase {
	private MoreToolActivity more() {
		return press(launch(), R.id.bottombtn5, MoreToolActivity.class);
	}

	@Test
	public void aboutBoxSwitchAndHiddenStore() {
		MoreToolActivity more = more();
		assertEquals(View.GONE, more.findViewById(R.id.tool_layout_5).getVisibility());
		more.findViewById(R.id.tool_button_2).performClick();
		String about = shadowOf(dialog("关于软件")).getMessage().toString();
		assertTrue(about.contains("版本：1.0") && about.contains("开发者：千帆网络"));
		more.findViewById(R.id.Btn_showmessage).performClick();
		// The setting is read with a default of true, so a single press from a fresh start must
		// have stored false.
		assertFalse(BaseActivity.settings.getBoolean("EnableGetMessage", true));
		assertEquals("停止接收系统消息通知", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedToolsScreenEndsItsAdRotation() throws Exception {
		add("GETGUANGGAO", "TID", "a1", "URL", "https://example.com/a1", "PICURL", picture("a1.png"));
		TupianActivity t = launch();
		// The ads must be loaded by the featured screen first; only then does the tools screen
		// start a rotation that the test can see running.
		waitFor(() -> BaseActivity.guanggao != null);
		MoreToolActivity more = press(t, R.id.bottombtn5, MoreToolActivity.class);
		waitFor(() -> runsIn(MoreToolActivity.class));
		more.finish();
		waitFor(() -> !runsIn(MoreToolActivity.class));
	}

	@Test
	public void quickSecondTapIsDropped() {
		MoreToolActivity more = more();
		more.findViewById(R.id.tool_button_3).performClick();
		more.findViewById(R.id.tool_button_3).performClick();
		// next consumes the one started activity, so an empty queue afterwards shows that the
		// second tap started nothing.
		next(MessageBoardActivity.class);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Whether a thread still runs code that the featured screen's first-start version check declares. */
	private static boolean featuredVersionCheckRuns() {
		// Matches frames in classes nested in TupianActivity, whose names contain "$", whose
		// enclosing method is update_version. getEnclosingMethod gives null for classes not
		// declared inside a method, so those frames never match.
		return runs(frame -> {
			if (!frame.getClassName().startsWith(TupianActivity.class.getName() + "$")) {
				return false;
			}
			try {
				Method declaredIn = Class.forName(frame.getClassName()).getEnclosingMethod();
				return declaredIn != null && declaredIn.getName().equals("update_version");
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void updateCheckTellsCurrentNewOrUnknown() throws Exception {
		add("UPDATE_VERSION", "VERSION", "1.0", "QURL", "https://example.com/v1.apk");
		TupianActivity t = launch();
		MoreToolActivity more = press(t, R.id.bottombtn5, MoreToolActivity.class);
		View check = more.findViewById(R.id.tool_button_7);
		check.performClick();
		waitFor(() -> "当前为最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
		// the featured screen's own loads, its version check among them, end before the rows change
		waitFor(() -> loaded(t) && !featuredVersionCheckRuns());
		// The content server answers UPDATE_VERSION with its last row, so 2.0 now differs from the
		// app's 1.0 and the update dialog appears.
		add("UPDATE_VERSION", "VERSION", "2.0", "QURL", "https://example.com/v2.apk");
		Thread.sleep(900);
		check.performClick();
		dialog("软件更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		viewed("https://example.com/v2.apk");
		// With the server stopped the request cannot connect, which gives the third outcome, the
		// unknown toast.
		server.stop();
		Thread.sleep(900);
		check.performClick();
		waitFor(() -> "暂时无法查询到版本更新信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	private MessageBoardActivity feedback(String text) {
		MessageBoardActivity board = click(more(), R.id.tool_button_3, MessageBoardActivity.class);
		((EditText) board.findViewById(R.id.edit_text_user_updata_message)).setText(text);
		board.findViewById(R.id.button_updata_message).performClick();
		return board;
	}

	@Test
	public void feedbackReachesTheServer() {
		// The text has 13 characters inside surrounding spaces, and the server receives it without
		// those spaces.
		feedback("  商品很多，希望多一些女装。  ");
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, received("USER_FEEDBACK", "QCONTENT", "商品很多，希望多一些女装。"));
	}

	@Test
	public void feedbackUnderTenCharactersSendsNothing() throws Exception {
		// Three characters inside spaces, nine in all, so it is short of ten either way. The sleep
		// lets any send that did happen reach the server before the rows are counted.
		feedback("   太短了   ");
		assertEquals("内容太少了，请多输入点试试", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		assertEquals(0, server.rows("USER_FEEDBACK").length());
	}

	@Test
	public void qrCodeShowsTheCodeFromTheServer() throws Exception {
		add("ERWEIMA", "QCONTENT", "https://example.com/qr");
		QuickMarkActivity qr = click(more(), R.id.tool_button_4, QuickMarkActivity.class);
		waitFor(() -> showsBitmap((ImageView) qr.findViewById(R.id.image_myewm_content)));
		// The code is kept both in the settings and in a static field of the QR screen.
		assertEquals("https://example.com/qr", BaseActivity.settings.getString("QTDCODE", ""));
		assertEquals("https://example.com/qr", QuickMarkActivity.curr_ewm_str);
	}
}
