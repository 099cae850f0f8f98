/*
 * Shows a paged list of apps fetched from a remote query, with an image, title and description per
 * row. Background threads call loadMoreData, which asks QUERY_MOKUAI_LIST for the page in
 * curr_page and adds its rows to bodylist. Each thread then posts the row count to handler2 on the
 * main thread, which closes the progress dialog and marks the end of data. The flags EnableRefresh
 * and isEndRun are shared by the startup load, the scroll-to-bottom load and the refresh button,
 * so only one load runs at a time. Tapping a row either offers a file download or opens the
 * address in BrowseActivity.
 */
package com.qf365.JujinShip00073;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quhb.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//应用商店列表
public class AppStoreActivity extends BaseActivity {

	// 返回按钮
	public ImageView fanhui_button;
	// 刷新按钮
	public ImageView sx_button;

	/**
	 * Receives a loader thread's page row count in arg1; created in onCreate, so handleMessage
	 * runs on the main thread.
	 */
	private Handler handler2;

	public static LinearLayout head;

	// 列表适配器
	private BaseAdapter mAdapter;

	// 列表控件
	private ListView listview;

	// 数据集
	private ArrayList<HashMap<String, String>> bodylist;

	// 当前选中项的下载地址
	private String url = "";

	// 当前页码
	private int curr_page = 1;
	/**
	 * Rows asked for per request; a page with a different count tells handler2 that no more pages
	 * exist.
	 */
	private int pagesize = 30;

	// 能否刷新
	private boolean EnableRefresh = true;

	/**
	 * Lets the scroll listener skip its first callback, so that call alone never starts a page
	 * load.
	 */
	private boolean isFirstRun = true;
	/**
	 * Set once a page comes back short or empty; stops further scroll loads until the refresh
	 * button clears it.
	 */
	private boolean isEndRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstore);
		context = this;
		res = this.getResources();

		// 底部按钮切换
		SetBottomButton();

		enablefinish = true;

		fanhui_button = (ImageView) findViewById(R.id.fanhui_button);
		fanhui_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStoreActivity.this.finish();
			}
		});

		// 查询应用商店列表（ListView）
		bodylist = new ArrayList<HashMap<String, String>>();

		// 自建数据源
		mAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return bodylist.get(position);
			}

			@Override
			public int getCount() {
				return bodylist.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView =
							LayoutInflater.from(AppStoreActivity.this.getApplicationContext()).inflate(R.layout.appstore_list_item, null);
				}

				// 列表项控件
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView info = (TextView) convertView.findViewById(R.id.info);
				final ImageView img_content = (ImageView) convertView.findViewById(R.id.app_img);

				// 获取列表项当前数据
				Map<String, String> curr_record = bodylist.get(position);
				// Read once per bind and captured by the image task below, so the task compares
				// against this row's address, not a later one.
				final String picurl = curr_record.get("PICURL");
				// 标题
				title.setText(curr_record.get("TITLE"));
				// 简介
				info.setText(curr_record.get("DESP"));
				// 图片
				img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrt));
				// The row's own address, so a download that ends after the view was reused is dropped.
				img_content.setTag(picurl);
				// 异步下载图片
				AsyncTask<String, Void, Bitmap> dTask = new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... params) {
						Bitmap bitmap = null;
						try {
							// A malformed address leaves bitmap null, and the default image set
							// above stays in place.
							bitmap = imageCacheManager.downlaodImage(new URL(params[0]));
						} catch (MalformedURLException e) {

						}
						return bitmap;
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// With a null result, or a tag that now holds another row's address, the
						// view keeps its current image.
						if (result != null && img_content != null && picurl.equals(img_content.getTag())) {
							try {
								Bitmap bmp = Utils.toRoundCorner(result, 12);
								img_content.setImageBitmap(bmp);
							} catch (Exception e) {

							}
						}
						super.onPostExecute(result);
					}
				};
				dTask.execute(picurl);
				return convertView;
			}

		};

		listview = (ListView) findViewById(R.id.appstore_list);
		listview.setAdapter(mAdapter);
		// 设置ListView滚动事件侦听
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// ListView滚动事件
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Returning here also means a bottom reach reported by that first callback is
				// ignored.
				if (isFirstRun) {
					isFirstRun = false;
					return;
				}
				// True when the last row is on screen; for example rows 25 to 29 visible gives 25
				// + 5 == 30 total rows.
				if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
					// EnableRefresh blocks a second load while one runs, and isEndRun blocks loads
					// after the last page.
					if (EnableRefresh && (!isEndRun)) {
						EnableRefresh = false;
						// 进度条加载
						progressDialog.show();
						// 并行线程分离读取
						Thread readdata = new Thread(new Runnable() {
							public void run() {
								try {
									// 更新数据源
									Message message = handler2.obtainMessage();
									int i = 0;
									// 失败时最多尝试3次
									do {
										// Up to three tries: with three failures i reaches 1 and 2
										// with a 700 ms pause after each, then breaks at 3, and
										// arg1 stays -1.
										message.arg1 = loadMoreData();
										if (message.arg1 < 0) {
											i++;
											if (i == 3) {
												break;
											}
											Thread.sleep(700);
										}
										else {
											break;
										}
									} while (true);
									handler2.sendMessage(message);

									// curr_page is 2 only when the page just loaded was page 1, so
									// the cache is rebuilt only from a fresh first page.
									if (message.arg1 > 0 && curr_page == 2) {
										deleteLocalcacheData();
										for (i = 0; i < bodylist.size(); i++) {
											saveLocalcacheData(bodylist.get(i));
										}
									}
									EnableRefresh = true;
								} catch (Exception e) {
									EnableRefresh = true;
								}
							}
						});
						readdata.setDaemon(true);
						readdata.start();

					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		// Must be assigned before the startup thread below starts, since that thread posts to it.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.cancel();
				// A failed query changes neither isEndRun nor the list, so scrolling to the bottom
				// again tries the same page.
				if (msg.arg1 == -1) {
					//查询失败
				}
				else {
					if (msg.arg1 != 0) {
						mAdapter.notifyDataSetChanged();
					}

					//没有更多的记录
					if (msg.arg1 != pagesize) {
						isEndRun = true;
					}
				}
			}

		};

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> curr_data;
				try {
					curr_data = bodylist.get(position);
					if (curr_data == null) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				// Kept in a field because the dialog's confirm listener reads it after this method
				// returns.
				url = curr_data.get("DOWNLOADURL");
				if (url != null && (!url.equals(""))) {
					// The suffix test ignores case, so both "X.APK" and "x.apk" get the download
					// prompt.
					if (url.toLowerCase().endsWith(".ipa") || url.toLowerCase().endsWith(".apk")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(url);
						builder.setTitle("下载文件");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								Uri uri = Uri.parse(url);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
								// The activity closes once the download view is started.
								finish();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					else {
						Intent intent = new Intent();
						// Any other address opens in BrowseActivity, passed under the extra key
						// KHSPURL.
						intent.putExtra("KHSPURL", url);
						intent.setClass(context, BrowseActivity.class);
						context.startActivity(intent);
					}
				}

			}
		});

		// 进度条加载数据
		progressDialog.show();

		// 并行线程分离读取
		Thread readdata = new Thread(new Runnable() {
			public void run() {
				// Set from inside the thread, so a scroll load is blocked from the thread's first
				// step until its final one.
				EnableRefresh = false;
				try {
					// 更新数据源
					Message message = handler2.obtainMessage();
					//读取本地缓存数据
					message.arg1 = loadLocalcacheData();
					//存在本地缓存数据
					if (message.arg1 > 0) {
						handler2.sendMessage(message);
					}
					int i = 0;
					// 失败时最多尝试3次
					do {
						message.arg1 = loadMoreData();
						if (message.arg1 < 0) {
							i++;
							if (i == 3) {
								break;
							}
							Thread.sleep(700);
						}
						else {
							break;
						}
					} while (true);
					handler2.sendMessage(message);

					// After a successful load the whole cache is cleared and rewritten from
					// bodylist.
					if (message.arg1 > 0) {
						deleteLocalcacheData();
						for (i = 0; i < bodylist.size(); i++) {
							saveLocalcacheData(bodylist.get(i));
						}
					}
					EnableRefresh = true;
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, still clears the flag so
					// later loads can run.
					EnableRefresh = true;
				}
			}
		});
		readdata.setDaemon(true);
		readdata.start();

		// 刷新按钮
		sx_button = (ImageView) findViewById(R.id.sx_button);
		sx_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A load that still runs keeps the list; otherwise the list reloads from page 1.
				if (!EnableRefresh) {
					return;
				}
				EnableRefresh = false;
				// Reset before the thread starts so loadMoreData asks for page 1, which replaces
				// the list instead of adding to it.
				curr_page = 1;
				isEndRun = false;
				// 进度条加载数据
				progressDialog.show();
				//并行线程分离读取
				Thread readdata = new Thread(new Runnable() {
					public void run() {
						EnableRefresh = false;
						try {
							// 更新数据源
							Message message = handler2.obtainMessage();
							//读取本地缓存数据
							message.arg1 = loadLocalcacheData();
							//存在本地缓存数据
							if (message.arg1 > 0) {
								handler2.sendMessage(message);
							}
							int i = 0;
							// 失败时最多尝试3次
							do {
								message.arg1 = loadMoreData();
								if (message.arg1 < 0) {
									i++;
									if (i == 3) {
										break;
									}
									Thread.sleep(700);
								}
								else {
									break;
								}
							} while (true);
							handler2.sendMessage(message);
							if (message.arg1 > 0) {
								deleteLocalcacheData();
								for (i = 0; i < bodylist.size(); i++) {
									saveLocalcacheData(bodylist.get(i));
								}
							}
							EnableRefresh = true;
						} catch (Exception e) {
							EnableRefresh = true;
						}
					}
				});
				readdata.setDaemon(true);
				readdata.start();
			}
		});

	}

	//保存本地缓存数据
	public void saveLocalcacheData(HashMap<String, String> tempdata) {
		//1：应用商店数据
	}

	//读取本地缓存数据
	public int loadLocalcacheData() {
		//1：应用商店数据
		return 0;
	}

	//删除本地缓存数据
	public void deleteLocalcacheData() {
		//1：应用商店数据
	}

	//读取更多，返回本页记录数
	public int loadMoreData() {
		// Returns -1 on a failed query, 0 on an empty page, or the count of rows added; only a
		// page with rows moves curr_page forward.
		ArrayList<HashMap<String, String>> curr_page_list = QUERY_MOKUAI_LIST(curr_page, pagesize);
		if (curr_page_list == null) {
			//失败
			return -1;
		}
		if (curr_page_list.size() == 0) {
			//没有数据
			return 0;
		}
		// Page 1 replaces the list, which lets the refresh button reuse this method when curr_page
		// is 1. The list changes on the UI thread, where the adapter is told at once.
		showRowsOnUiThread(bodylist, curr_page_list, curr_page == 1, mAdapter);
		// Moving to the next page only after rows arrive means a failed or empty page is asked for
		// again on the next load.
		curr_page++;
		return curr_page_list.size();
	}

	// 查询应用列表
	public ArrayList<HashMap<String, String>> QUERY_MOKUAI_LIST(int page, int pagesize) {
		// Stays null unless a case below fills it, which is how the caller detects a failed query.
		ArrayList<HashMap<String, String>> list = null;

		try {
			HashMap<String, String> body = new HashMap<String, String>();
			// 页码
			body.put("PAGE", String.valueOf(page));
			// 行数
			body.put("PAGESIZE", String.valueOf(pagesize));
			// 是否返回数据
			body.put("RETURN", "Y");
			// 身份
			body.put("UTYPE", "S");
			// 查询类别
			body.put("QTYPE", "A");

			//返回信息类
			JsonResponse jsonResponse = GetJsonResponse("JINGCAITUIJIAN", body);

			// 数据集赋值
			if (Integer.parseInt(jsonResponse.getRet_code()) != 0) {//查询出错
				// Return code 3 means no records and gives an empty list; any other nonzero code
				// leaves list null.
				if (Integer.parseInt(jsonResponse.getRet_code()) == 3) {//查询结果没有记录
					list = new ArrayList<HashMap<String, String>>();
					list.clear();
				}
			}
			else {//查询结果有数据
				if (jsonResponse.getBodylist().size() == 0) {
					list = new ArrayList<HashMap<String, String>>();
					list.clear();
				}
				else {
					list = jsonResponse.getBodylist();
				}
			}
		} catch (Exception e) {
			// A nonnumeric return code makes parseInt throw, which also ends here with null.
			list = null;
		}
		return list;
	}

}
