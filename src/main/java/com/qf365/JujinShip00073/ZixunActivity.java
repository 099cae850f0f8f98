/*
 * Shows a paged list built from the KEHUZIXUN request. loadMoreData fetches page curr_page through
 * QUERY_MOKUAI_LIST, passes the rows to showRowsOnUiThread and advances the page. Three triggers
 * run it on daemon threads with up to three tries: the first load in onCreate, the scroll listener
 * when the last row is visible, and the refresh button, which resets to page 1. Each result goes
 * to handler2 on the UI thread, which closes the progress dialog, notifies the adapter and marks
 * the end of the data on a short page. EnableRefresh is cleared while a load runs and is checked
 * by the scroll and refresh triggers. A separate thread posts to handler_ad every ad_interval
 * seconds while the screen is not paused.
 */
package com.qf365.JujinShip00073;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.TextView;

import com.quhb.json.JsonResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZixunActivity extends BaseActivity{
	
	/**
	 * Passed to ZixunItemsActivity as the "mokuai" extra.
	 */
	private String Curr_mokuai="KEHUZIXUN";
	/**
	 * Next page to request, counting from 1; it advances only after a page that returned rows.
	 */
	private int curr_page = 1;
	/**
	 * A page with fewer rows than this ends paging; for example 7 rows sets isEndRun.
	 */
	private int pagesize = 10;
	public Handler mHandler = new Handler();
	/**
	 * Read by the ad thread; it stays true until the first onResume, so no ad message is sent
	 * before then.
	 */
	private boolean isPaused=true;
	private boolean EnableRefresh = true;
	/**
	 * Makes the first onScroll callback start no load; every onScroll clears it at the end.
	 */
	private boolean isFirstRun = true;
	/**
	 * Set by handler2 after a short or empty page, which stops scroll loading; only the refresh
	 * button clears it.
	 */
	private boolean isEndRun = false;
	/**
	 * Parses ADDTIME in getView; format then renders the parsed time for the info line.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
	public ImageView sx_button = null; // 刷新按钮
	
	private BaseAdapter mAdapter = null;
	private Handler handler2 = null;
	private ArrayList<HashMap<String, String>> bodylist = null;
	private ListView listview = null;
	private Handler handler_ad = null; // 轮播广告的Handler
	
	@Override
	protected void onPause() {
		isPaused= true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
	}
	
	// 载入缓存的数据（空实现，始终返回0）
	public int loadLocalcacheData() {
		// Returning 0 turns a failed load into an empty result, so handler2 refreshes nothing but
		// sets isEndRun, because 0 differs from pagesize.
		return 0;
	};
	
	// 删除缓存的数据（空实现）
	public void deleteLocalcacheData() {
	
	};
	
	// 缓存数据（空实现）
	public void saveLocalcacheData( HashMap<String, String> tempdata ) {
		
	}
	/**
	 * Returns -1 when the query failed (null), 0 when it returned no rows, and otherwise the row
	 * count. Each branch overwrites the initial -999.
	 */
	public int loadMoreData() {
		
		int result = -999;		
		// 获取分页信息
		ArrayList<HashMap<String, String>> curr_page_list = QUERY_MOKUAI_LIST(
				 curr_page,
				 pagesize);
		//判断是不是网络错误
		if (curr_page_list ==null) {
			result = -1;
		} else {
			//判断是不是没有记录
			if (curr_page_list.size()==0) {
				result = 0;
			} else {
				result= curr_page_list.size();
				//判断是不是第一页,如果是第一页就将清除原有的数据（在界面线程中修改列表并通知适配器）
				showRowsOnUiThread(bodylist, curr_page_list, curr_page == 1, mAdapter);
				// This runs on the worker thread; the curr_page==2 test in the scroll listener
				// relies on this increment to detect that page 1 was just loaded.
				curr_page++;
			}
		}		
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);
		context = this;
		res = this.getResources();	
	    SetBottomButton();
	    enablefinish = true;
		bodylist = new ArrayList<HashMap<String, String>>();
		mAdapter = new BaseAdapter()
		{
			// 获取行ID(这里直接使用索引)
			public long getItemId(int position)
			{
				return position;
			}
			// 获取行对象
			public Object getItem(int position)
			{
				return bodylist.get(position);
			}
			// 总共有多少行
			public int getCount()
			{
				return bodylist.size();
			}
			// 获取行视图View
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are reused, so each field is set again below.
				if (convertView == null) {
					convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.zixun_list_item, null);
				}
				TextView title =  (TextView) convertView.findViewById(R.id.title);
				TextView info =  (TextView) convertView.findViewById(R.id.info);
				// ADDTIME must match yyyyMMddHHmmss. When it is missing or does not parse, the info
				// text keeps whatever the reused row showed.
				Map<String, String> curr_record= bodylist.get(position);				
				title.setText(makestring(curr_record.get("QTITLE")));
				try {
					java.util.Date curr_date = sdf.parse(makestring(curr_record.get("ADDTIME")));
					String dateStr = format.format(curr_date);
					info.setText(makestring(dateStr));
				} catch (ParseException e) {
					
				}
				return convertView;
			}
		};

		listview = (ListView) findViewById(R.id.company_news_refresh_list);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first=5, visible=5 and total=10 means the last row is showing. A
				// load also needs no load running, more pages left and a callback that is not the
				// first.
				if (firstVisibleItem + visibleItemCount == totalItemCount && EnableRefresh && !isEndRun && !isFirstRun) {
					EnableRefresh = false;
					progressDialog.show();
					//进行分页数据的读取
					Thread readdata = new Thread(new Runnable() {
					public void run() {
						   try {
							   // One message is obtained and its arg1 is overwritten on each try;
							   // after three failures it is sent with arg1 still -1.
							   Message message = handler2.obtainMessage();
							   int i=0;
							   while (true) {
								   message.arg1 = loadMoreData();
								    if (message.arg1 >=0 ) {
								    	break;
							   		}
								   i++;
								   if (i==3) {
								      break;
								   }
								   Thread.sleep(700);
							   }
							   handler2.sendMessage(message);
							   // curr_page==2 here means the page just loaded was page 1; both
							   // cache methods are empty.
							   if (message.arg1 > 0 ) {
								// 第一页数据成功之后做数据缓存
								   if (curr_page==2) {
								  // 清空之前缓存的数据
								  deleteLocalcacheData();
								  // 保存新的数据
								  for (i=0;i<bodylist.size();i++) {
									  HashMap<String, String> tempdata  = bodylist.get(i);
									  saveLocalcacheData(tempdata);
								  } 
								}
							   }
							   // Reset on success and in the catch, so a later scroll or refresh
							   // can start again.
							   EnableRefresh=true;
						   } catch (Exception e) {
							   EnableRefresh=true;
						   }
						}
					});  
					readdata.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
					readdata.start();    
				
				}
				isFirstRun=false;
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}});
		// Receives loadMoreData's count in arg1. -1 changes nothing and leaves isEndRun false, so
		// scrolling can retry. 10 rows with pagesize 10 refreshes the list and keeps paging; 4
		// rows refreshes it and sets isEndRun; 0 only sets isEndRun.
		handler2 = new Handler() {
			
			public void handleMessage(Message msg) {
				progressDialog.cancel();
				if ( msg.arg1 != -1) {
					if ( msg.arg1 !=0 ) {
						// 在每次获取完最新数据通知适配器更新
						mAdapter.notifyDataSetChanged();
					}
					if (msg.arg1 != pagesize) {
						isEndRun =true;
					}
				}
			}
		};	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {		
				Map<String, String> curr_data;
				// A position outside bodylist, or a null row, ends the click silently.
				try {
					curr_data = bodylist.get(position);
					if (curr_data==null ) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				String url = curr_data.get("URL");
				// A row without a URL opens ZixunItemsActivity with its fields as extras; a row
				// with one opens it through ACTION_VIEW.
				if (url==null || url.equals("")) {
						Intent intent=new Intent();
						intent.putExtra("title", "资讯");
						intent.putExtra("qid", makestring(curr_data.get("QID")));
						intent.putExtra("mokuai", Curr_mokuai);
						intent.putExtra("QTITLE", makestring(curr_data.get("QTITLE")));
						intent.putExtra("ADDTIME", makestring(curr_data.get("ADDTIME")));
						intent.putExtra("QCONTENT", makestring(curr_data.get("QCONTENT")));
						intent.putExtra("QPICURL", makestring(curr_data.get("QPICURL")));
						intent.setClass(context, ZixunItemsActivity.class);
						context.startActivity(intent);				
				} else {
						Intent intent=new Intent();  
						Uri uri=Uri.parse(url);  
						intent.setAction(Intent.ACTION_VIEW);  
						intent.setData(uri); 
						startActivity(intent);
				}
			}});		
		progressDialog.show();
		//进行第一页数据的读取
		Thread readdata = new Thread(new Runnable() {
		public void run() {
		   // Cleared inside the thread, so until it starts the scroll and refresh triggers still
		   // see true.
		   EnableRefresh = false;
		   try {
				   Message message = handler2.obtainMessage();
				   int i=0;
				   while (true) {
					   message.arg1 = loadMoreData();
					    if (message.arg1 >=0 ) {
					    	break;
				   		}
					   i++;
					   if (i==3) {
					      break;
					   }
					   Thread.sleep(700);
				   }
				   // Unlike the scroll path, -1 here is replaced by loadLocalcacheData's 0, so a
				   // failed load makes handler2 set isEndRun.
				   if (message.arg1 <=0 ) {
					   message.arg1 = loadLocalcacheData();
					   handler2.sendMessage(message);
				   } else {
					   //通知Handler(这里可以根据实际情况选择性的使用handler传递参数)
					   handler2.sendMessage(message);
					   // 清空之前缓存的数据
					   deleteLocalcacheData();
					   // 保存新的数据
					   for (i=0;i<bodylist.size();i++) {
						  HashMap<String, String> tempdata  = bodylist.get(i);
						  saveLocalcacheData(tempdata);
					  }
				   }
				   EnableRefresh=true;
			   } catch (Exception e) {
				   EnableRefresh=true;
			   }
			}
		});  
		readdata.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
		readdata.start();      
		// Reloads the list from page 1. A tap while a load runs is dropped.
		sx_button = (ImageView) findViewById(R.id.sx_button);
		sx_button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if (!EnableRefresh) {
		    		return;
		    	}
		    	EnableRefresh = false;
		    	// Page 1 makes loadMoreData replace the list instead of appending to it, and
		    	// isEndRun is cleared so scrolling works again.
		    	curr_page = 1;
		    	isEndRun = false;
		    	progressDialog.show();
				//进行当前页数据的读取
				Thread readdata = new Thread(new Runnable() {
				public void run() {
				   EnableRefresh = false;
				   try {
   				   Message message = handler2.obtainMessage();
   				   int i=0;
   				   while (true) {
   					   message.arg1 = loadMoreData();
   					    if (message.arg1 >=0 ) {
   					    	break;
   				   		}
   					   i++;
   					   if (i==3) {
   					      break;
   					   }
   					   Thread.sleep(700);
   				   }
   				   // The same fallback as the first load: a failed refresh becomes 0 and ends
   				   // paging until the next refresh.
   				   if (message.arg1 <=0 ) {
   					   message.arg1 = loadLocalcacheData();
   					   handler2.sendMessage(message);
   				   } else {
   					   //通知Handler(这里可以根据实际情况选择性的使用handler传递参数)
   					   handler2.sendMessage(message);
   					   // 清空之前缓存的数据
   					   deleteLocalcacheData();
   					   // 保存新的数据
   					   for (i=0;i<bodylist.size();i++) {
   						  HashMap<String, String> tempdata  = bodylist.get(i);
   						  saveLocalcacheData(tempdata);
   					  }
   				   }
   				   EnableRefresh=true;
   			   } catch (Exception e) {
   				   EnableRefresh=true;
   			   }
				}
				});  
				readdata.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
				readdata.start();  
		    }
		});			
		// ShowAD runs here on the UI thread, posted from the rotation thread below.
		handler_ad = new Handler() {
			public void handleMessage(Message msg) {
				ShowAD();
			}
		};	
		//定义检测广告线程，定期切换广告  睡眠广告切换时间间隔广告的时间
		Thread showadthread = new Thread(new Runnable() {
		public void run() {
			   try {
				   // guanggao is checked only once. With no ads, the thread ends and never
				   // rotates; it also ends once the screen is closed. The pause is ad_interval
				   // seconds, e.g. 5 gives 5000 ms.
				   if (guanggao != null && guanggao.size()!=0) {
					   while (enable_ad && !isFinishing()) {
						    if (!isPaused) {
								// 通知Handler(这里可以根据实际情况选择性的使用handler传递参数)
								Message message = handler_ad.obtainMessage();
								handler_ad.sendMessage(message);
						    }
							// The sleep also runs while paused, so the loop keeps checking at
							// ad_interval until it resumes or finishes.
							Thread.sleep(ad_interval*1000);
					   }
				   }
			   } catch (Exception e) {
			   }
			}
		});  
		showadthread.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
		showadthread.start();              
	}	
/**
 * Returns the body list when the return code is 0 and it has rows. It returns an empty list for
 * code 3 or for code 0 with no rows. It returns null for any other code or any exception;
 * loadMoreData reads null as a network error.
 */
public ArrayList<HashMap<String, String>> QUERY_MOKUAI_LIST(
					int PAGE,
					int PAGESIZE ) {
	 ArrayList<HashMap<String, String>> result = null;
	 try {
			//请求参数
			HashMap<String,String> paramap =new HashMap<String,String>();
			paramap.put("PAGE", String.valueOf(PAGE));
			paramap.put("PAGESIZE", String.valueOf(PAGESIZE));
			paramap.put("RETURN", "Y");
			paramap.put("UTYPE", "S");
			paramap.put("QTYPE", "A");
			JsonResponse jsonResponse = GetJsonResponse("KEHUZIXUN",paramap);
			if (Integer.parseInt(jsonResponse.getRet_code())!=0) {
					if (Integer.parseInt(jsonResponse.getRet_code())==3) {
					   result = new ArrayList<HashMap<String, String>>();
					   result.clear();
					}
			} else {
					if (jsonResponse.getBodylist().size()==0) {
						result = new ArrayList<HashMap<String, String>>();
						result.clear();
					} else {
						result = jsonResponse.getBodylist();
					}
			}
	  } catch(Exception e) {
		  result = null;
	  }
	  return result;
}
}
