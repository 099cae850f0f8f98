/*
 * Shows the splash layout, then either a network-error dialog that ends the process or a setup
 * path that opens the next screen. On the setup path, screen size and config go into inherited
 * fields and a worker thread runs initApp to prepare the image cache, database handles, a storage
 * directory and device details. initApp then posts to mHandler, which starts TupianActivity and
 * finishes this one. mHandler must exist before the thread starts, because initApp sends through
 * it.
 */
package com.qf365.JujinShip00073;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quhb.client.Client;
import com.quhb.json.JsonResponse;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {
	private Handler mHandler;
	private Handler notifyHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		this.context = this;
		this.res = getResources();
		// With no connection, no setup runs, and the dialog's only button kills the process.
		if (!Utils.isConnect(this)) {
			new AlertDialog.Builder(this)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接状态，再运行程序！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Killing the process and then exiting ends the whole app, not just
							// this screen.
							android.os.Process
									.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}).show();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screen_width = dm.widthPixels;
			screen_height = dm.heightPixels;
			Client.INTERFACE_URL = INTERFACE_URL;
			this.settings = this.getSharedPreferences(this.context.getString(R.string.app_name), MODE_PRIVATE);
			this.app_clientid = this.context.getString(R.string.app_clientid);
			// Created on the UI thread before the worker starts, so the worker's message is
			// handled on the main thread, where starting the next activity takes place.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Intent mainIntent = new Intent(context,
							TupianActivity.class);
					startActivity(mainIntent);
					finish();
				}
			};
			// Setup runs off the UI thread so opening the database and touching storage do not
			// block the splash layout.
			Thread initdata = new Thread(new Runnable() {
				@Override
				public void run() {
					initApp();
				}
			});
			initdata.start();
		}
		
	}

	private JsonResponse QUERY_TUISONG() {
		JsonResponse jsonResponse = null;
		try {
			HashMap<String, String> body = new HashMap<String, String>();
			jsonResponse = GetJsonResponse("QUERY_TUISONG", body);
		} catch (Exception ex) {
			jsonResponse = null;
		}
		return jsonResponse;
	}

	private void initApp() {
		Date d1 = new Date();
		try {
			// Falls back to 6 if the string resource is not an integer.
			this.ad_interval = Integer.parseInt(context
					.getString(R.string.ad_interval));
		} catch (Exception e) {
			this.ad_interval = 6;
		}
		try {
			this.imageCacheManager = ImageCacheManager.getImageCacheService(
					this, 2, "memory");
			this.imageCacheManager.setMax_Memory(3 * 1024 * 1024);
			// The null checks reuse a helper or database handle that is already set instead of
			// opening another.
			if (this.dbHelper == null) {
				this.dbHelper = new MyDataBase(this.context,
						"qf_taobaoke_db", null, 1);
			}
			if (this.dbHelper != null) {
				if (this.dbRead == null) {
					this.dbRead = this.dbHelper.getReadableDatabase();
				}
				if (this.dbwrite == null) {
					this.dbwrite = this.dbHelper.getWritableDatabase();
				}
			}
			// Uses external storage when it is mounted, otherwise the app's internal files
			// directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				this.basedir = Environment.getExternalStorageDirectory().getAbsolutePath();
			}else{
				this.basedir = this.getApplication().getFilesDir().getAbsolutePath();
			}
			File dirname = new File(this.basedir + "/qianfan365/dianpupic/");
			if (!dirname.isDirectory()) {
				dirname.mkdirs();
			}
		} catch (Exception ex) {
		}
		try {
			// Exceptions while reading telephony data are swallowed, so navigation still happens.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			this.CLIENT_TYPE = Build.MODEL;
			this.CLIENT_MA = tm.getDeviceId();
			this.SIM_MA = tm.getSimSerialNumber();
			this.OS = Build.VERSION.SDK;
			this.Location = tm.getCellLocation();
		} catch (Exception ex) {
		}
		// keep the splash screen up for at least two seconds
		try {
			Date d2 = new Date();
			// If setup took 500 ms, diff is 500 and the thread sleeps 1500 ms; if setup took 2500
			// ms, it does not sleep.
			long diff = d2.getTime() - d1.getTime();
			if (diff < 2000) {
				Thread.sleep(2000 - diff);
			}
		} catch (InterruptedException e) {
		}
		// Sent whatever happened above, since the empty catch blocks swallow every exception.
		this.mHandler.sendMessage(this.mHandler.obtainMessage());
	}
}
