/*
 * A tools screen whose five image buttons share the menubtnclick listener. They open
 * MessageBoardActivity, QuickMarkActivity or AppStoreActivity, show an about dialog, or start a
 * version check. The SlidButton saves its state under "EnableGetMessage". update_version queries
 * "UPDATE_VERSION" on a worker thread, reduces the result to 0, 4 or -1, and hands it with any
 * QURL to updateHandler. A daemon thread asks handler_ad to call ShowAD every ad_interval seconds
 * while isPaused is false; onPause and onResume switch that flag.
 */
package com.qf365.JujinShip00073;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quhb.json.JsonResponse;

import java.util.HashMap;

public class MoreToolActivity extends BaseActivity implements
		SlidButton.OnChangedListener {

	private Handler handler_ad;

	public ImageView menubtn2, menubtn3, menubtn4, menubtn5, menubtn7;

	public RelativeLayout tool_layout_5;
	public LinearLayout tool_layout_5x;

	@Override
	protected void onPause() {
		// The ad thread reads this flag, so no ad refresh is posted while the activity is in the
		// background.
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
	}

	private void ContactUs() {
		PackageManager manager = context.getPackageManager();
		// Shown in the dialog if the package lookup throws.
		String appVersion = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			appVersion = info.versionName;
		} catch (Exception e) {

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String msg_all = "名称：" + getString(R.string.app_name) + "\r\n";
		msg_all = msg_all + "版本：" + appVersion + "\r\n";
		msg_all = msg_all + getString(R.string.contactus_developer_time)
				+ "\r\n";
		msg_all = msg_all + getString(R.string.contactus_developer) + "\r\n";
		msg_all = msg_all + getString(R.string.contactus_www);
		builder.setMessage(msg_all);
		builder.setTitle("关于软件");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Starts true, so the ad loop posts nothing until onResume, which runs after onCreate, clears
	 * it.
	 */
	private boolean isPaused = true;

	private View.OnClickListener menubtnclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks rejected by Utils.isFastDoubleClick are dropped before any Intent is built.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			// One Intent serves all cases; only the branches that start an activity set its target
			// class.
			Intent jump = new Intent();
			switch (v.getId()) {
			case R.id.tool_button_3:

				jump.setClass(context, MessageBoardActivity.class);
				startActivity(jump);

				break;
			case R.id.tool_button_2:
				ContactUs();
				break;
			case R.id.tool_button_4:

				jump.setClass(context, QuickMarkActivity.class);
				startActivity(jump);

				break;
			case R.id.tool_button_5:
				jump.setClass(context, AppStoreActivity.class);
				startActivity(jump);
				break;

			case R.id.tool_button_7:
				update_version();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void OnChanged(boolean checkState) {
		// commit writes synchronously; onCreate reads the same key back with a default of true.
		SharedPreferences.Editor preEditor = settings.edit();
		preEditor.putBoolean("EnableGetMessage", checkState);
		preEditor.commit();
		if (checkState) {
			Toast.makeText(this, "允许接收系统消息通知。", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "停止接收系统消息通知", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Kept as a field so the dialog's confirm button can still read the URL after handleMessage
	 * returns.
	 */
	private String updateurl = "";
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 follows update_version: -1 means error, 4 means already current, and 0 means an
			// update exists, with the URL in obj.
			if (msg.arg1 == -1) {
				Toast.makeText(context, "暂时无法查询到版本更新信息",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				Toast.makeText(context, "当前为最新版本，无需更新",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 0) {
				updateurl = (String) msg.obj;
				if (updateurl == null) {
					Toast.makeText(context, "暂时无法查询到版本更新信息",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					String str_msg = getString(R.string.app_name)
							+ "有新版本更新，修复了程序错误，提供更加完善的用户体验，现在开始下载更新？";
					builder.setMessage(str_msg);
					builder.setTitle("软件更新");

					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Guards against an empty URL, because Uri.parse("") would
									// give an ACTION_VIEW intent with nothing to open.
									if (updateurl == null || updateurl.equals("")) {
										return;
									}
									Intent intent = new Intent();
									Uri content_url = Uri.parse(updateurl);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(content_url);
									startActivity(intent);
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				}

			}

		}
	};

	/**
	 * Reads the installed versionName and sends it to the server. Then it posts a single Message
	 * to updateHandler, with arg1 set to the normalized code and obj set to the URL or null.
	 */
	private void update_version() {
		Thread readdata = new Thread(new Runnable() {
			public void run() {
				String appVersion;
				PackageManager manager = context.getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					appVersion = info.versionName;
				} catch (Exception e) {
					// If the version name can't be read, the thread ends without sending a
					// message, so the user sees no toast.
					return;
				}

				Message updatemessage = updateHandler.obtainMessage();
				int ret_code = -1;
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("VERSION", appVersion);
					params.put("QTYPE", "A");
					JsonResponse jsonresponse = GetJsonResponse(
							"UPDATE_VERSION", params);
					ret_code = Integer.parseInt(jsonresponse.getRet_code());
					// Any code other than 0 or 4 becomes -1; for example, a server code of 2 is
					// shown as "no information".
					if (ret_code != 0 && ret_code != 4) {
						ret_code = -1;
					}
					Object url = null;
					if (ret_code == 0) {
						// Only the first body row is read; if there is no such row, or the read
						// throws, the catch sets -1.
						url = jsonresponse.getBodylist().get(0).get("QURL");
						if (url == null) {
							ret_code = -1;
						}
					}
					updatemessage.arg1 = ret_code;
					updatemessage.obj = url;
				} catch (Exception e) {
					ret_code = -1;
					updatemessage.arg1 = ret_code;
					updatemessage.obj = null;
				}
				updateHandler.sendMessage(updatemessage);
			}
		});
		readdata.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_tool);

		context = this;
		res = getResources();
		SetBottomButton();
		enablefinish = true;

		// The app-store rows exist only when the appstore string resource is "1". Even then they
		// are hidden when showappstore is false.
		if ("1".equals(getString(R.string.appstore)) == true) {
			tool_layout_5 = (RelativeLayout) this
					.findViewById(R.id.tool_layout_5);
			tool_layout_5x = (LinearLayout) this
					.findViewById(R.id.tool_layout_5x);
			if (showappstore == false) {
				tool_layout_5.setVisibility(View.GONE);
				tool_layout_5x.setVisibility(View.GONE);
			}
		}

		SlidButton myBtn = (SlidButton) findViewById(R.id.Btn_showmessage);
		myBtn.SetOnChangedListener(this);
		// With no stored value, messages default to enabled.
		myBtn.setCurrStatus(settings.getBoolean(
				"EnableGetMessage", true));

		menubtn2 = (ImageView) findViewById(R.id.tool_button_2);
		menubtn3 = (ImageView) findViewById(R.id.tool_button_3);
		menubtn4 = (ImageView) findViewById(R.id.tool_button_4);
		menubtn5 = (ImageView) findViewById(R.id.tool_button_5);
		menubtn7 = (ImageView) findViewById(R.id.tool_button_7);

		menubtn2.setOnClickListener(menubtnclick);
		menubtn3.setOnClickListener(menubtnclick);
		menubtn4.setOnClickListener(menubtnclick);
		menubtn5.setOnClickListener(menubtnclick);
		menubtn7.setOnClickListener(menubtnclick);

		handler_ad = new Handler() {
			public void handleMessage(Message msg) {
				ShowAD();
			}
		};

		// Periodically refreshes the ad while the activity is in the foreground, until it is closed
		Thread showadthread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With no ad list, or an empty one, the thread ends at once and ShowAD is
					// never scheduled.
					if (guanggao == null) {
						return;
					}
					if (guanggao.size() == 0) {
						return;
					}
					// The loop ends once enable_ad is false or the activity is finishing. sleep
					// takes milliseconds, so an ad_interval of 30 gives 30000 ms between
					// refreshes.
					while (enable_ad && !isFinishing()) {
						if (isPaused == false) {
							Message m = handler_ad.obtainMessage();
							handler_ad.sendMessage(m);
						}
						Thread.sleep(ad_interval * 1000);
					}

				} catch (Exception e) {

				}
			}
		});
		// A daemon thread does not keep the process alive if it is still sleeping at exit.
		showadthread.setDaemon(true);
		showadthread.start();

	}
}
