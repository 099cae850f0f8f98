/*
 * Shows a paged list of activities fetched from the "HUODONG" service, loading further pages on
 * background threads as the user scrolls to the bottom. Each load calls loadMoreData, which
 * queries one page through QUERY_MOKUAI_LIST, hands the rows to showRowsOnUiThread and advances
 * curr_page. The load thread then posts the row count to handler2, which on the main thread closes
 * the dialog, refreshes the adapter and marks the list finished. The fields curr_page, bodylist,
 * EnableRefresh and isEndRun are shared between the main thread and these load threads, and
 * EnableRefresh lets only one new load start at a time. Tapping a row opens BrowseActivity with
 * that row's URL.
 */
package com.qf365.JujinShip00073;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.TextView;

import com.quhb.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动列表显示Activity
 *
 */
public class HuoDongActivity extends BaseActivity {
	/** 当前页页码 */
	private int curr_page = 1;
	/** 每页要获取的每页记录条数 */
	private int pagesize = 10;
	/** 保存列表数据的容器 */
	private ArrayList<HashMap<String,String>> bodylist;
	/** 主线程Handler */
	public Handler mHandler =new Handler();
	/** 是否允许获取更多数据，为了不重复建立线程 */
	private boolean EnableRefresh = true;
	/** 是否第一次触发滚动事件 */
	private boolean isFirstRun = true;
	/** 列表是否已经加载完毕 */
	private boolean isEndRun = false;
	/** 活动列表 */
	private ListView listview;  
	
	/** 活动列表适配器 */
	private BaseAdapter mAdapter;  
	
	/** 活动列表句柄 */
	private Handler handler2;  

	/** 刷新数据按钮 */
	public ImageView sx_button;
	
	/**
	 * 自定义Activity初始化方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		
		context=this;
		res=getResources();
		
		//设置底部按钮
		SetBottomButton();
		
		//"返回"键是否可以最终结束APP进程标志,true表示可以最终结束，false表示不能最终结束只是退回到上一层级界面
		enablefinish=true;

		//初始化列表数据保存结构bodylist
		bodylist=new ArrayList<HashMap<String,String>>();


		//初始化数据填充列表适配器mAdapter
		mAdapter = new BaseAdapter() {
			/**
			 * 获取序号为position的列项的唯一Id标识
			 */
			@Override
			public long getItemId(int position) {
				return position;
			}
			/**
			 * 获取记录保存结构中序号为position的一项数据信息
			 */
			@Override
			public Object getItem(int position) {
				return bodylist.get(position);
			}
			/**
			 * 获取记录保存结构的记录条数
			 */
			@Override
			public int getCount() {
				return bodylist.size();
			}
			/**
			 * 取得该适配器每一个列项的布局样式
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//取得该适配器每一个列项的布局样式convertView
				if (convertView == null) {
					// Rows are inflated only when the list offers no recycled view, so a reused
					// row still carries the previous record's text and image until the lines below
					// overwrite them.
					convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.huodong_list_item, null);
				}
				
				final TextView  title=(TextView)convertView.findViewById(R.id.title);//标题
				final TextView  info=(TextView)convertView.findViewById(R.id.info);//简介
				final ImageView  img_content=(ImageView)convertView.findViewById(R.id.img_content);//内容图片
				// The placeholder is set before the download starts, so a recycled row does not
				// show the previous record's picture while its own image loads.
				img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrt));

				/** 获取记录保存结构中序号为position的一项数据信息 */
				Map<String, String> curr_record=bodylist.get(position);
				
				/** 显示此列项标题 */
				title.setText(makestring(curr_record.get("TITLE")));
				/** 显示此列项简介 */
				info.setText(makestring(curr_record.get("DESP")));
				final String picurl=makestring(curr_record.get("PICURL"));
				// The row's own address, so a download that ends after the view was reused is dropped.
				img_content.setTag(picurl);
				
				//设置图像内容
				AsyncTask<String, Void, Bitmap> dTask=new AsyncTask<String, Void, Bitmap>(){
					@Override
					protected Bitmap doInBackground(String... params) {//工作执行，异步线程处理工作
						Bitmap bitmap = null;
						try {
							// A malformed address leaves bitmap null, and onPostExecute then keeps
							// the placeholder.
							bitmap=imageCacheManager.downlaodImage(new URL(params[0]));
						} catch (MalformedURLException e) {
						}
						
						return bitmap;
					}
					@Override
					protected void onCancelled() {
						super.onCancelled();
					}
					@Override
					protected void onPostExecute(Bitmap result) {//结果填写，界面线程处理填写结果
						if (result != null && img_content != null && picurl.equals(img_content.getTag()))
						{
							try {
								img_content.setImageBitmap(result);
							} catch (Exception e) {
							}
						}
						super.onPostExecute(result);
					}
				};
				// Each getView call starts a new download, including calls for rows that were
				// already shown once.
				dTask.execute(picurl);
				
				return convertView;
			}
	      };
	      
	      //从xml配置文件中找到listview容器，绑定适配器mAdapter
	      listview = (ListView)findViewById(R.id.company_news_refresh_list);
	      
	      //listview按照自定义适配器mAdapter的显示风格进行填充
	      listview.setAdapter(mAdapter);
	      
	      //监听此项目listview所使用的mAdapter适配器listview的上下拖拽事件
	      listview.setOnScrollListener(new AbsListView.OnScrollListener() { 
	          @Override
	          public void onScrollStateChanged(AbsListView view, int scrollState) {
	                
	          }
	          /** Called when the list is scrolled 当列表滚动到第几项时触发，参数解释如下： 
	            * firstVisibleItem首项索引 zero-based index of the first visible item. 
	            * visibleItemCount可见项数 number of visible items. 
	            * totalItemCount总项数 total number of items in list. */  
	          @Override
	          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	        	  //首次触发时只清除标志，之后滚动到底部时加载下一页
	        	  if (isFirstRun) {
	        		  isFirstRun = false;  
	        	  } else {
	        		  //判断滚动到底部
	        		  if(firstVisibleItem + visibleItemCount == totalItemCount) {
	        			  //如果已有线程在获取数据或已加载完毕，不再获取
	        			  if (EnableRefresh && !isEndRun) {
	        				  // Cleared here on the main thread before the worker starts, so
	        				  // further scroll events during this load skip this block.
	        				  EnableRefresh=false;
	        				  
	        				  //显示获取数据的对话框
	        				  progressDialog.show();
	        				  
	        				  Thread readdata = new Thread(new Runnable() {
	        					  @Override
	        					  public void run() {
	        						  try {
	        							  Message message=handler2.obtainMessage();
	        							  // Up to three attempts are made. Each failed attempt
	        							  // leaves -1 in arg1 and increments i, so the third
	        							  // failure breaks out with i at 3 after two 700 ms
	        							  // pauses. If every attempt fails, -1 is still sent to
	        							  // handler2.
	        							  for (int i=0;(message.arg1=loadMoreData())<0;) {
	        								  if (++i==3) break;
	        								  Thread.sleep(700);//注意处理异常
	        							  }
	        							  handler2.sendMessage(message);  
	        							  //取回第一页时，用所有记录覆盖本地缓存
	        							  if(message.arg1>0 && curr_page==2)
	        							  {
	        								  // loadMoreData moves curr_page past each page it
	        								  // loads, so curr_page equal to 2 means the page just
	        								  // fetched was page 1.
	        								  deleteLocalcacheData();
	        								  for (int i=0; i<bodylist.size(); i++)
	        									  saveLocalcacheData(bodylist.get(i));
	        							  }
	        							  
	        							  //允许再次获取数据
			        					  EnableRefresh = true; 
	        						  } catch (Exception e) {
			        					  // Resetting the flag on failure too means a later scroll
			        					  // to the bottom can start a new load.
			        					  EnableRefresh = true;
	        						  }
	        					  }
	        				  });
	        				  //刷新数据默认设置为守护线程
	        				  readdata.setDaemon(true);  
	        		          //启动刷新数据的新线程
	        				  readdata.start();  
	        			  }  
	        		  }
	        	  }  
	          }
	      });  
	      
	    //处理联网获取数据结果的handler
	      handler2=new Handler(){
	    	  @Override
	    	  public void handleMessage(Message msg) {
	    		  // The dialog is closed for every result, including -1 after all retries failed.
	    		  progressDialog.cancel();
	    		  
	    		  // arg1 holds loadMoreData's result: -1 changes nothing, 0 only marks the end,
	    		  // and a positive count refreshes the rows. Example: with pagesize 10, a result
	    		  // of 10 keeps loading enabled, while 7 or 0 sets isEndRun and stops further
	    		  // loads on scroll.
	    		  if (msg.arg1!=-1 ) {
	    			  if (msg.arg1!=0)
	    				  mAdapter.notifyDataSetChanged();//更新数据信息
	    			  if (msg.arg1!=pagesize)//返回的记录条数，正常返回是每页pagesize条记录
	    				  isEndRun=true;
	    		  }
	    	  }
	      };
	      
	    //填充列表各行的监听器
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		Map<String, String> curr_data;
	    		
	    		//获取点击的某行对应的记录数据
	    		try {
	    			// A position outside bodylist throws and is caught, so such a click does
	    			// nothing.
	    			curr_data=bodylist.get(position);
	    			if (curr_data==null) return;
	    		} catch (Exception e) {
	    			return;
	    		}
	    		
	    		//设置此行内容要链接到的TARGET
	    		String url=curr_data.get("URL");
	    		// Rows without a link ignore the click.
	    		if (url==null ||  url.equals("")) {
	    			return;
	    		}
	    		
				Intent intent=new Intent();
				// BrowseActivity receives the link under the key "KHSPURL".
				intent.putExtra("KHSPURL", url);//添加要传递的参数 
				intent.setClass(context, BrowseActivity.class);
				context.startActivity(intent);	    			
		}
	});
	    
		    //显示获取数据的对话框
		    progressDialog.show();
		     
		    //读取网络内容
		    Thread readdata = new Thread(new Runnable() {
				  @Override
				  public void run() {
					  // The flag is set inside the thread, so a scroll event that arrives before
					  // this line runs is not blocked by it.
					  EnableRefresh=false;
					  try {
						  Message message=handler2.obtainMessage();
						  // A positive cache count is sent first so cached rows can appear before
						  // the network result arrives.
						  if ((message.arg1=loadLocalcacheData())>0) {
							  handler2.sendMessage(message);  
						  }
						  for (int i=0;(message.arg1=loadMoreData())<0;) {
							  if (++i==3) break;
							  Thread.sleep(700);//注意处理异常
						  }
						  handler2.sendMessage(message);
						  //用所有从后台取回来的记录覆盖本地缓存
						  if(message.arg1>0)
						  {
							  deleteLocalcacheData();
							  for (int i=0; i<bodylist.size(); i++)
								  saveLocalcacheData(bodylist.get(i));
						  }
					  } catch (Exception e) {
					  }
					  EnableRefresh = true;
				  }
			  });
		     
		     //刷新数据默认设置为守护线程
		     readdata.setDaemon(true);  
		     //启动刷新数据的新线程
		     readdata.start();
		    
		    sx_button=(ImageView)findViewById(R.id.sx_button);
			sx_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A load that still runs keeps the list; otherwise the list reloads from page 1.
					if (!EnableRefresh) return;
					// Resetting curr_page and isEndRun makes the next loadMoreData request page 1
					// with the first-page flag set, and lets scrolling load more pages again after
					// the list had ended.
					EnableRefresh=false;
					curr_page=1;
					isEndRun=false;
					progressDialog.show();
				    //读取网络内容
				    Thread readdata = new Thread(new Runnable() {
						  @Override
						  public void run() {
							  EnableRefresh=false;
							  try {
								  Message message=handler2.obtainMessage();
								  if ((message.arg1=loadLocalcacheData())>0) {
									  handler2.sendMessage(message);  
								  }
								  for (int i=0;(message.arg1=loadMoreData())<0;) {
									  if (++i==3) break;
									  Thread.sleep(700);//注意处理异常
								  }
								  handler2.sendMessage(message);
								  //用所有从后台取回来的记录覆盖本地缓存
								  if(message.arg1>0)
								  {
									  deleteLocalcacheData();
									  for (int i=0; i<bodylist.size(); i++)
										  saveLocalcacheData(bodylist.get(i));
								  }
							  } catch (Exception e) {
							  }
							  EnableRefresh = true;
						  }
					  });
				     
					//刷新数据默认设置为守护线程
				    readdata.setDaemon(true);  
				    //启动刷新数据的新线程
				    readdata.start();
				}
	        });
	}
	
	//读取本地缓存数据，返回读取的记录条数
	public int loadLocalcacheData() {
		return 0;
	}
	public void deleteLocalcacheData() {
	}
	public void saveLocalcacheData(HashMap<String,String> bodydata) {
	}
	
	//获取活动信息，加载下一页
	public int loadMoreData() {
		// The result code is built as follows: null (any failure) gives -1 so callers retry, and
		// an empty page gives 0, which handler2 treats as the end of the list.
		ArrayList<HashMap<String,String>> curr_page_list=QUERY_MOKUAI_LIST(curr_page,pagesize);
		if (curr_page_list==null)
		{
			return -1; 
		}
		if (curr_page_list.size()==0) {
			return 0;
		}
		
		//更新记录条数，在界面线程中修改列表并通知适配器
		showRowsOnUiThread(bodylist, curr_page_list, curr_page==1, mAdapter);
		
		// curr_page is advanced only after a page with rows, so a failed or empty request asks for
		// the same page again next time.
		curr_page++;
		
		// The count returned here is compared with pagesize by handler2 to decide whether more
		// pages exist.
		return curr_page_list.size();
	}
	
	//获取活动信息
	public ArrayList<HashMap<String,String>> QUERY_MOKUAI_LIST(int page, int pageSize) {
		// Result codes map as follows: 0 returns the service rows (or an empty list), 3 returns an
		// empty list, and any other code leaves null.
		ArrayList<HashMap<String,String>> result=null;
		
		try {
			//描述调用接口方法的必传参数
			HashMap<String,String> body=new HashMap<String,String>();
			body.put("PAGE", String.valueOf(page));		//获取第几页
			body.put("PAGESIZE", String.valueOf(pageSize));		//获取多少条
			body.put("RETURN", "Y");
			body.put("UTYPE", "S");
			body.put("QTYPE", "A");
			
			//调用接口方法，并获取返回结果
			JsonResponse jsonResponse=GetJsonResponse("HUODONG",body);
	
			
			// A non-numeric code, a null response or any other exception reaches the catch block,
			// which returns null.
			if (Integer.parseInt(jsonResponse.getRet_code())!=0) {
				if (Integer.parseInt(jsonResponse.getRet_code())==3) {
					result = new ArrayList<HashMap<String,String>>();
					// Code 3 is turned into an empty list, so the caller treats it as the end of
					// the data rather than as a failure to retry.
					result.clear();
				}
			}
			else {
				if (jsonResponse.getBodylist().size()==0) {
					result = new ArrayList<HashMap<String,String>>();
					result.clear();
				}
				else
					result = jsonResponse.getBodylist();
			}
		} catch (Exception e) {
			return null;
		}
		
		return result;
	}
}
