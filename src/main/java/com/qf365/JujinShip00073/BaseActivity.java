/*
 * Base activity that screens extend to share portrait orientation, a five-button bottom menu,
 * calls to a JSON service, sharing, image saving, list updates from worker threads and a rotating
 * ad strip. Service calls all go through GetJsonResponse, which returns null on any failure;
 * SaveLog, SHOWAPPSTORE, GETGUANGGAO and GETDIANPU build a body map for it and read the reply
 * code. Static fields hold state shared by every subclass instance, such as client identity, the
 * ad list, the ad rotation index and the ad on/off flag. Subclasses must assign context before
 * SetBottomButton, showShare or getShareIntent, because those use it.
 */
package com.qf365.JujinShip00073;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.quhb.client.Client;
import com.quhb.json.JsonRequest;
import com.quhb.json.JsonResponse;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

public class BaseActivity extends Activity {
	public static final String INTERFACE_URL = "http://203.0.113.10:8181/jjfz/aop.do";
	
	public static final String TAG = "JujinShip";
	public static final boolean DEBUG = false;
	public Resources res;
	/**
	 * Sent as the client id on every request built by GetJsonResponse.
	 */
	public static String app_clientid = "";
	public static boolean showappstore = false;
	public static boolean check_soft_version = true;
	public Context context;
	public ImageView bottombtn1;
	public ImageView bottombtn2;
	public ImageView bottombtn3;
	public ImageView bottombtn4;
	public ImageView bottombtn5;
	public ProgressDialog progressDialog;
	/**
	 * Defaults used until other code sets the real screen size.
	 */
	public static int screen_width = 480;
	public static int screen_height = 800;
	public static MyDataBase dbHelper = null;
	public static SQLiteDatabase dbRead = null;// 只读数据库
	public static SQLiteDatabase dbwrite = null;// 读写数据库
	public static SharedPreferences settings;

	public static String CLIENT_TYPE = "";
	public static String CLIENT_MA = "";
	public static String SIM_MA = "";
	public static String OS = "";
	/**
	 * SaveLog calls toString on this, so while it is null every log call fails inside its try and
	 * returns -1.
	 */
	public static CellLocation Location = null;
	/**
	 * This and the share_* fields below are read by getShareIntent, so set them before calling
	 * showShare.
	 */
	public String share_content = "";
	public Dialog share_dlg;

	public static ImageCacheManager imageCacheManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks every subclass to portrait before it builds its layout.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Needs a layout holding all five bottombtn ids; a missing one makes findViewById return null
	 * and the setOnTouchListener call throw. Needs context already set, since the progress dialog
	 * is built from it.
	 */
	public void SetBottomButton() {
		bottombtn1 = (ImageView) this.findViewById(R.id.bottombtn1);
		bottombtn2 = (ImageView) this.findViewById(R.id.bottombtn2);
		bottombtn3 = (ImageView) this.findViewById(R.id.bottombtn3);
		bottombtn4 = (ImageView) this.findViewById(R.id.bottombtn4);
		bottombtn5 = (ImageView) this.findViewById(R.id.bottombtn5);

		bottombtn1.setOnTouchListener(bottombuttonOnTouch);
		bottombtn2.setOnTouchListener(bottombuttonOnTouch);
		bottombtn3.setOnTouchListener(bottombuttonOnTouch);
		bottombtn4.setOnTouchListener(bottombuttonOnTouch);
		bottombtn5.setOnTouchListener(bottombuttonOnTouch);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在努力加载，请稍后...");
		progressDialog.setTitle("");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Wraps one body map in a request stamped with app_clientid and the interface name. Any
	 * exception, from building or from the network call, is swallowed and yields null, so callers
	 * must treat null as failure.
	 */
	public JsonResponse GetJsonResponse(String InterFaceName,
			HashMap<String, String> jsonreq_body) {
		JsonResponse jsonrep = null;

		try {
			JsonRequest jsonreq = new JsonRequest();

			jsonreq.setClientid(app_clientid);
			jsonreq.setRequest(InterFaceName);
			jsonreq.getBodylist().add(jsonreq_body);

			jsonrep = Client.getResponse(jsonreq);
		} catch (Exception ex) {
			// 吃下这个异常，不显示任何信息
		}

		return jsonrep;
	}

	/**
	 * Null becomes an empty string; any other value is returned unchanged.
	 */
	public String makestring(String str) {
		String newstr = str;

		if (newstr == null) {
			newstr = "";
		}

		return newstr;
	}

	private View.OnTouchListener bottombuttonOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// Navigation fires on the press itself, not on release. Because true is returned for
			// every action, the touch is consumed and no click listener on these buttons would
			// fire.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				Intent menujump = new Intent();

				// 底部菜单按钮，按下时跳转到对应的Activity
				switch (v.getId()) {
				case R.id.bottombtn1:
					menujump.setClass(context, TupianActivity.class);
					startActivity(menujump);
					break;
				case R.id.bottombtn2:
					menujump.setClass(context, MenuActivity.class);
					startActivity(menujump);
					break;
				case R.id.bottombtn3:
					menujump.setClass(context, HuoDongActivity.class);
					startActivity(menujump);
					break;
				case R.id.bottombtn4:
					menujump.setClass(context, ZixunActivity.class);
					startActivity(menujump);
					break;
				case R.id.bottombtn5:
					menujump.setClass(context, MoreToolActivity.class);
					startActivity(menujump);
					break;
				}

				break;
				}
			}
			return true;
		}
	};

	/**
	 * Returns 0 when the service answered at all and -1 otherwise; the reply code is not checked.
	 */
	public int SaveLog(String OP_TYPE, String EXP) {
		int nRet = -1;

		try {
			HashMap<String, String> body = new HashMap<String, String>();

			body.put("CLIENT_TYPE", CLIENT_TYPE);
			body.put("CLIENT_MA", CLIENT_MA);
			body.put("SIM_MA", SIM_MA);
			body.put("OS", "android-" + OS);
			body.put(
					"LOCATION",
					Location.toString().replace("[", "").replace("]", ""));
			body.put("IP", "");
			body.put("LOG_TIME", "");
			body.put("OP_TYPE", OP_TYPE);
			body.put("EXP", EXP);

			JsonResponse jsonResponse = GetJsonResponse("CLIENT_LOG", body);

			if (jsonResponse != null) {
				nRet = 0;
			}
		} catch (Exception ex) {
		}

		return nRet;
	}

	// *************************以下为分享所需函数***********************
	public void showShare(boolean silent, String platform) {
		// 通过shareSDK跳转到分享
		Intent i = getShareIntent(silent, platform);

		// Hands the intent built below to the share grid, which shows the platform picker or, when
		// silent is set, shares directly.
		ShareAllGird oks = new ShareAllGird(context);
		
		oks.show(i);
		
	}

	/**
	 * Packs the share_* fields and string resources into extras for the share grid. share_titleUrl
	 * fills both titleUrl and url, and share_image fills imagePath, thumbPath and appPath.
	 */
	public Intent getShareIntent(boolean silent, String platform) {
		Intent i = new Intent();

		i.putExtra("notif_icon", R.drawable.ic_launcher);
		i.putExtra("notif_title", context.getString(R.string.app_name));

		// 以下是默认值设定
		i.putExtra("address", "");
		i.putExtra("title", share_title);
		i.putExtra("titleUrl", share_titleUrl);
		i.putExtra("text", share_content);
		i.putExtra("imagePath", share_image);
		i.putExtra("imageUrl", share_imageurl);
		i.putExtra("url", share_titleUrl);
		i.putExtra("thumbPath", share_image);
		i.putExtra("appPath", share_image);
		i.putExtra("comment", context.getString(R.string.share_comment));
		i.putExtra("site", context.getString(R.string.share_site));
		i.putExtra("siteUrl", context.getString(R.string.share_siteUrl));
		i.putExtra("venueName", "Southeast in China");
		i.putExtra("venueDescription", "This is a beautiful place!");
		i.putExtra("latitude", -1f);
		i.putExtra("longitude", -1f);

		// A null platform leaves the key out, so the user picks the platform.
		if (platform != null) {
			i.putExtra("platform", platform);
		}

		i.putExtra("silent", silent);
		i.putExtra("callback", OneKeyShareCallback.class.getName());

		return i;
	}

	// 将Bitmap写入文件。
	public boolean SaveImage(Bitmap obmp, String filepath) {
		// Returns false when the file cannot be opened, and also when flush or close throws. The
		// result of compress is not checked.
		boolean bret = false;

		FileOutputStream m_fileOutPutStream = null;

		try {
			m_fileOutPutStream = new FileOutputStream(filepath);
		} catch (Exception ex) {
			return bret;
		}

		// Quality 100 is the highest JPEG quality and the weakest compression.
		obmp.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);

		try {
			m_fileOutPutStream.flush();

			m_fileOutPutStream.close();

			bret = true;

		} catch (Exception ex) {
			// 刷新失败时也关闭文件
			try {
				m_fileOutPutStream.close();
			} catch (Exception e) {
			}
		}

		return bret;
	}

	// Called by a loader thread: on the UI thread, where the list reads them, clears the list's
	// rows when clear is true, adds rows and tells the adapter at once, then returns. A change
	// that leaves the rows as they were is left out.
	public void showRowsOnUiThread(final ArrayList<HashMap<String, String>> list,
			final ArrayList<HashMap<String, String>> rows, final boolean clear, final BaseAdapter adapter) {
		// FutureTask lets the caller block until the UI thread has finished the update. When
		// called on the UI thread, runOnUiThread runs the task at once, so get does not wait on
		// itself.
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			public void run() {
				// Example: rows empty and clear false leaves nothing to do; rows empty, clear true
				// and list already empty also changes nothing.
				if (rows.isEmpty() && (!clear || list.isEmpty())) {
					return;
				}
				if (clear) {
					list.clear();
				}
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		}, null);
		runOnUiThread(task);
		try {
			task.get();
		} catch (Exception e) {
			// Interruption, or an exception thrown in the task and wrapped in ExecutionException,
			// reaches the caller unchecked.
			throw new RuntimeException(e);
		}
	}

	public String share_title = ""; // 分享的标题
	public String share_titleUrl = ""; // 分享的标题链接
	public String share_image = ""; // 分享的图片路径
	public String share_imageurl = ""; // 分享的图片的网络地址

	/**
	 * Reply code 0 sets the flag true and any other number sets it false. A null reply or a code
	 * that is not a number throws inside the try and leaves the flag as it was.
	 */
	public void SHOWAPPSTORE() {
		try {
			HashMap<String, String> body = new HashMap<String, String>();

			JsonResponse jsonResponse = GetJsonResponse("SHOWAPPSTORE", body);

			if (Integer.parseInt(jsonResponse.getRet_code()) != 0) {
				showappstore = false;
			} else {
				showappstore = true;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * ShowAD reads this list; while it is null or empty no ad is shown.
	 */
	public static ArrayList<HashMap<String, String>> guanggao = null;

	/**
	 * Returns null on failure or any nonzero code except 3. It returns an empty list for code 3 or
	 * for code 0 with no rows, and the reply's own row list otherwise.
	 */
	public ArrayList<HashMap<String, String>> GETGUANGGAO() {
		ArrayList<HashMap<String, String>> result = null;

		try {
			HashMap<String, String> body = new HashMap<String, String>();

			JsonResponse jsonResponse = GetJsonResponse("GETGUANGGAO", body);

			if (Integer.parseInt(jsonResponse.getRet_code()) != 0) {
				if (Integer.parseInt(jsonResponse.getRet_code()) == 3) {
					// 查询不到结果。返回空数组
					result = new ArrayList<HashMap<String, String>>();
					result.clear();
				}
			} else {
				// 返回0的话，要判断总记录数
				if (jsonResponse.getBodylist().size() == 0) {
					// 总记录数为0，也是代表没有记录。返回空数组。
					result = new ArrayList<HashMap<String, String>>();
					result.clear();
				} else {
					result = jsonResponse.getBodylist();
				}
			}

		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Static, so once the close button clears it, ads stay off in every screen until this flag is
	 * set again.
	 */
	public static boolean enable_ad = true;

	/**
	 * Shows the ad at curr_ad_index and then moves the index on by one, so calls step through the
	 * list in turn. The ad view is inflated once per container and reused on later calls. The
	 * picture loads off the UI thread, and a log entry with the ad's TID is sent on a separate
	 * thread.
	 */
	public void ShowAD() {
		try {
			if (guanggao == null) {
				return;
			}

			if (guanggao.size() == 0) {
				return;
			}

			// Wraps the rotation: with 3 ads, index 3 becomes 0 and the first ad shows again.
			if (curr_ad_index >= guanggao.size()) {
				curr_ad_index = 0;
			}

			LinearLayout rl_ad = (LinearLayout) this.findViewById(R.id.rl_ad);

			if (rl_ad != null) {
				if (!enable_ad) {
					// 如果不允许显示广告，则需要清除它本来的内容。
					if (rl_ad.getChildCount() != 0) {
						rl_ad.removeAllViews();
					}

					return;
				}

				View convertView = rl_ad.findViewById(R.id.ad_layout);

				if (convertView == null) {
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.ad, null);
					rl_ad.addView(convertView);

					ImageView ad_close = (ImageView) convertView
							.findViewById(R.id.ad_close);
					ad_close.setOnClickListener(adcloseclick);
				}

				// Copied into finals so the click listener and the log thread can use them after
				// the index moves on.
				final String tid = guanggao.get(curr_ad_index).get("TID");
				final String url = guanggao.get(curr_ad_index).get("URL");
				String picurl = guanggao.get(curr_ad_index).get("PICURL");
				curr_ad_index++;

				final ImageView img_content = (ImageView) convertView
						.findViewById(R.id.ad_img_content);
				img_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Null or empty URL makes the picture inert; otherwise it opens with
						// ACTION_VIEW.
						if (url == null) {
							return;
						}

						if (url.equals("")) {
							return;
						}

						Intent intent = new Intent();
						Uri uri = Uri.parse(url);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);

						startActivity(intent);

					}
				});

				// 使用线程模式加载图片
				AsyncTask<String, Void, Bitmap> dTask = new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						Bitmap bmp = null;

						try {
							// A malformed URL returns null, and onPostExecute then leaves the
							// current picture in place.
							bmp = imageCacheManager
									.downlaodImage(new URL(params[0]));
						} catch (MalformedURLException e) {

						}

						return bmp;

					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
					}

					@Override
					protected void onPostExecute(Bitmap result) {

						if (result != null) {
							if (img_content != null) {
								try {
									img_content.setImageBitmap(result);
								} catch (Exception ex) {

								}
							}
						}

						super.onPostExecute(result);
					}

				};
				dTask.execute(picurl);

				// Daemon thread so the log call does network work off the UI thread and does not
				// keep the process alive.
				Thread savelogthread = new Thread(new Runnable() {

					public void run() {
						try {
							SaveLog("3", tid);
						} catch (Exception ex) {

						}
					}

				});
				savelogthread.setDaemon(true);
				savelogthread.start();
			}

		} catch (Exception ex) {

		}

	}

	private View.OnClickListener adcloseclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			enable_ad = false;

			// Looks the container up again, since the listener is shared by every ad view this
			// activity creates.
			LinearLayout rl_ad = (LinearLayout) BaseActivity.this
					.findViewById(R.id.rl_ad);

			rl_ad.removeAllViews();

		}
	};

	/**
	 * Static, so the rotation carries on where it stopped when another screen calls ShowAD.
	 */
	public static int curr_ad_index = 0;
	public static int ad_interval = 6;
	public boolean enablefinish = false;

	public static ArrayList<HashMap<String, String>> dianpu = null;
	
	/**
	 * Same reply handling as GETGUANGGAO: null on failure, an empty list for code 3 or for code 0
	 * with no rows, else the rows. Only the interface name and the UTYPE field differ.
	 */
	public ArrayList<HashMap<String, String>> GETDIANPU() {
		ArrayList<HashMap<String, String>> result = null;

		try {
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("UTYPE", "S");

			JsonResponse jsonResponse = GetJsonResponse("DIANPU", body);

			if (Integer.parseInt(jsonResponse.getRet_code()) != 0) {
				if (Integer.parseInt(jsonResponse.getRet_code()) == 3) {
					// 查询不到结果。返回空数组
					result = new ArrayList<HashMap<String, String>>();
					result.clear();
				}
			} else {
				// 返回0的话，要判断总记录数
				if (jsonResponse.getBodylist().size() == 0) {
					// 总记录数为0，也是代表没有记录。返回空数组。
					result = new ArrayList<HashMap<String, String>>();
					result.clear();
				} else {
					result = jsonResponse.getBodylist();
				}
			}

		} catch (Exception ex) {
		}

		return result;
	}

	public static String basedir = "";
	public static String share_filename = "/jujinshareimage.jpg";

}
