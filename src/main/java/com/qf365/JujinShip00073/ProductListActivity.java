/*
 * Shows a paged product list for one category (CID from the intent), fetching pages from the
 * server on worker threads and falling back to a local SQLite cache when the network gives
 * nothing. Each load calls loadMoreData up to three times, then posts the row count to handler2,
 * which closes the progress dialog, refreshes the adapter and marks the end of data. EnableRefresh
 * keeps one load running at a time, and curr_page holds the next page to ask for. A fresh first
 * page is written back into the cache for this category. Scrolling to the bottom loads the next
 * page, and the refresh button starts again from page 1.
 */
package com.qf365.JujinShip00073;

import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.quhb.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductListActivity extends BaseActivity {

	public ImageView fanhui_button;
	public ImageView sx_button;
	
	
	
	
	private String mokuai_title = "";
	private String CID = "";
	/**
	 * Next page number to request. loadMoreData raises it by one only after a non-empty page, so a
	 * start that fell back to the cache leaves it at 1.
	 */
	private int curr_page = 1;
	/**
	 * Rows asked per page. handler2 also compares each load's count against it to detect the last
	 * page.
	 */
	private int pagesize = 10;
	
	public Handler mHandler = new Handler();  

	/**
	 * False while a load thread runs. The scroll listener and the refresh button start no new load
	 * while it is false, and each thread sets it back to true after success or an exception.
	 */
	private boolean EnableRefresh = true;
	
	/**
	 * The first onScroll callback is ignored, so it cannot start a load beside the one started at
	 * the end of onCreate.
	 */
	private boolean isFirstRun = true;
	
	/**
	 * Set once a load returns a count other than pagesize. It stops further scroll loads until the
	 * refresh button clears it.
	 */
	private boolean isEndRun = false;
	
	/**
	 * Shared by the adapter, the load threads and the cache methods, and changed only on the UI
	 * thread. Page 1 and a cache load replace its contents; later pages append.
	 */
	private ArrayList<HashMap<String, String>> bodylist ;
	
	private BaseAdapter mAdapter;
	private ListView listview;
	private TextView textview_mokuai_title;
	private Handler handler2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		this.context = this;
		this.res = getResources();
		SetBottomButton();
		enablefinish = true;
		
	    fanhui_button = (ImageView) this.findViewById(R.id.fanhui_button);
		fanhui_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductListActivity.this.finish();
			}
		});
		
		
		  Intent intent = getIntent();
		  this.mokuai_title = intent.getStringExtra("NAME");
		  this.CID = intent.getStringExtra("CID");
		  this.textview_mokuai_title = (TextView) findViewById(R.id.mokuai_title);
		  this.textview_mokuai_title.setText(mokuai_title);
		  this.bodylist = new ArrayList<HashMap<String, String>>();
	       // The adapter reads bodylist directly, so each change to the list must be followed by
	       // notifyDataSetChanged on the UI thread.
	       mAdapter = new BaseAdapter() {  
	            @Override  
	            public long getItemId(int position) {  
	                return position;  
	            }  
	              
	            @Override  
	            public Object getItem(int position) {  
	                return ProductListActivity.this.bodylist.get(position);  
	            }  
	              
	            @Override  
	            public int getCount() {  
	                return  ProductListActivity.this.bodylist.size();  
	            }  
	  
	            @SuppressWarnings("deprecation")
				@Override  
	            public View getView(int position, View convertView, ViewGroup parent) { 
	            	
	            	// Recycled rows are reused, so every field below is set again and a reused row
	            	// keeps nothing of its old item.
	            	if(convertView == null){    
	                    convertView = LayoutInflater.from(ProductListActivity.this.getApplicationContext()).inflate(R.layout.product_list_item, null);    
	                }
	                
	            	
	                
	                final TextView title = (TextView)convertView.findViewById(R.id.product_title);    
	                final TextView jiage = (TextView)convertView.findViewById(R.id.product_jiage);    
	                final ImageView tuijian_img = (ImageView)convertView.findViewById(R.id.tuijian_img);
	                final ImageView img_content = (ImageView)convertView.findViewById(R.id.product_img);
	                final Map<String,String> curr_record = ProductListActivity.this.bodylist.get(position);  
	  
	                title.setText(curr_record.get("TITLE"));  
	                // The price is shown without the 元 character, e.g. "12.5元" becomes "12.5".
	                jiage.setText(curr_record.get("DANJIA").toString().replace("元", ""));
	                // Asks for the larger image by rewriting the size in the small-picture
	                // address, e.g. pic_60x60.jpg becomes pic_120x120.jpg.
	                final String picurl = curr_record.get("PICURL_S").toString().replace("60x60", "120x120");
	                // The placeholder stays if the download fails.
	                img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrtx));
	                // The row's own address, so a download that ends after the view was reused is
	                // dropped.
	                img_content.setTag(picurl);
	                // The badge shows only when TUIJIAN is exactly "1". Cached rows with no value
	                // get "" and so hide it.
	                if (curr_record.get("TUIJIAN").equals("1"))
	                {
	                	tuijian_img.setVisibility(View.VISIBLE);
	                }
	                else
	                {
	                	tuijian_img.setVisibility(View.GONE);
	                }
	                // A new download starts on every getView call, including recycled rows
	                // scrolled back into view. imageCacheManager does the fetch.
	                AsyncTask<String, Void, Bitmap> dTask = new AsyncTask<String, Void, Bitmap>(){
	                	   @Override
	                	   protected Bitmap doInBackground(String... params) {
	                	    Bitmap bitmap = null;
	                	    try {
	                	     // A malformed address leaves bitmap null, so onPostExecute keeps the
	                	     // placeholder.
	                	     bitmap = imageCacheManager.downlaodImage(new URL(params[0]));
	                	    } catch (MalformedURLException e) {}

	                	    return bitmap;
	                	   }

	                	   @Override
	                	   protected void onCancelled() {
	                	    super.onCancelled();
	                	   }

	                	   @Override
	                	   protected void onPostExecute(Bitmap result) {
	                	    if(result != null&& img_content!=null && picurl.equals(img_content.getTag())) {
	                	    	img_content.setImageBitmap(result);
	                	    }
	                	    super.onPostExecute(result);
	                	   }
	            } ;
	                dTask.execute(picurl);
	                return convertView;  
	            }  
	        };  
	        
	        listview = (ListView)findViewById(R.id.company_news_refresh_list);   
	        listview.setAdapter(mAdapter);
	        listview.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
	                        int visibleItemCount, int totalItemCount)
					{
						
						if(isFirstRun)
						{
							isFirstRun = false;
						}
						else
						{
							// Fires when the last row is visible, e.g. with 3 rows above the
							// screen, 7 visible and 10 in all, 3+7=10.
							if (((firstVisibleItem+visibleItemCount)==totalItemCount)&&EnableRefresh&&!isEndRun)
							{
								
								EnableRefresh = false;
								// handler2 closes it when the load posts its result.
								progressDialog.show();
								Thread readdata = new Thread(new Runnable() { 
									@Override
									public void run() {
										try 
										{
																					Message message = handler2.obtainMessage();
																					int i=0;
																					// Up to three attempts. A negative result (request
																					// failed) retries after 700 ms, and the third
																					// failure breaks out with arg1 still -1, which
																					// handler2 reports with a toast.
																					while((message.arg1 = loadMoreData())<0)
																					{
																						i++;
																						if (i==3)
																						{
																							break;
																						}
																						else
																						{
																							Thread.sleep(700);
																						}
																					}
																			
																					// Sent before the cache write, so the list updates
																					// without waiting for the database.
																					handler2.sendMessage(message);
																			
																					// curr_page is 2 only when this load fetched page 1.
																					// That happens when the start fell back to the cache
																					// and left curr_page at 1, and that fresh first page
																					// then replaces the cached rows for this category.
																					if (message.arg1>0)
																					{
																						//删除本地缓存数据
																						if (curr_page==2)
																						{
																							deleteLocalcacheData();
																							//存储缓存数据
																							for(int j=0;j<bodylist.size();j++)
																							{
																								saveLocalcacheData(bodylist.get(j));
																								
																							}
																								
																						}
																					}
																			
																					EnableRefresh = true;
																				
										}
										catch(Exception e)
										{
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
	     
	        
	        
	        
	      // Handles one message per load. arg1 of -1 shows a toast, any other nonzero count
	      // refreshes the adapter, and a count other than pagesize marks the end. With pagesize
	      // 10, a page of 7 rows or of 0 sets isEndRun, while -1 leaves it unset so a later scroll
	      // can try again. A count read from the cache is compared the same way.
	      handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ProductListActivity.this.progressDialog.cancel();
					if (msg.arg1 == -1)
					{
						Toast.makeText(ProductListActivity.this.context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						
						if (msg.arg1!=0)
						{
							ProductListActivity.this.mAdapter.notifyDataSetChanged();
						}
						
						if (msg.arg1!=pagesize)
						{
							//读完了
							isEndRun = true;
							
						}
						
					}
				}
			};
	  
		
	        
			//***************************item点击**********************************//
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					Map<String,String> curr_data;
					try
					{
						// An out-of-range position or a null row is caught, and the click is
						// ignored.
						curr_data = ProductListActivity.this.bodylist.get(position);  
						if (curr_data==null)
						{
							return ;
						}
					}
					catch(Exception e)
					{
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("NUM_IID", curr_data.get("NUM_IID"));
					intent.putExtra("TITLE", curr_data.get("TITLE"));
					intent.putExtra("PICURL_M", curr_data.get("PICURL_M"));
					intent.putExtra("PICURL_S", curr_data.get("PICURL_S"));
					intent.putExtra("DIANPU_NICK", curr_data.get("DIANPU_NICK"));
					intent.putExtra("DANJIA", curr_data.get("DANJIA"));
					intent.putExtra("ORIGINALPRICE", curr_data.get("ORIGINALPRICE"));
					intent.putExtra("ZHEKOU", curr_data.get("ZHEKOU"));
					intent.putExtra("ADDTIME", curr_data.get("ADDTIME"));
					// The "_M" variants are passed on under the shorter keys DWZURL and KHSPURL.
					// Rows from the local cache hold only DWZURL and KHSPURL.
					intent.putExtra("DWZURL", curr_data.get("DWZURL_M")!=null ? curr_data.get("DWZURL_M") : curr_data.get("DWZURL"));
					intent.putExtra("KHSPURL", curr_data.get("KHSPURL_M")!=null ? curr_data.get("KHSPURL_M") : curr_data.get("KHSPURL"));
					
					
					
					// Opens the item screen with the row's fields as extras.
					intent.setClass(ProductListActivity.this.context, TupianItemsActivity.class);
					ProductListActivity.this.context.startActivity(intent);
				}
			  });
			
			
			
			// The initial load runs once from onCreate, after handler2 exists, because the thread
			// posts to it.
			progressDialog.show();
			Thread readdata = new Thread(new Runnable() { 
				@Override
				public void run() {
					EnableRefresh = false;
					try
					{
					      
							Message message = handler2.obtainMessage();
							int i=0;
							// Same three-attempt retry as the scroll load.
							while((message.arg1 = loadMoreData())<0)
							{
								i++;
								if (i==3)
								{
									break;
								}
								else
								{
									Thread.sleep(700);
								}
							}
					
							
							
							
							// Zero rows or three failures fall back to the cached rows. The
							// message then carries the cached count, which is 0 when nothing is
							// cached.
							if (message.arg1<=0)
							{
							  //读取本地缓存数据
							  message.arg1 = loadLocalcacheData();
							  handler2.sendMessage(message);
							  
							}
							else
							{
								// A fresh first page replaces this category's cache: the old rows
								// are deleted and each loaded row is inserted.
								handler2.sendMessage(message);
								//删除本地缓存数据
								deleteLocalcacheData();
								//存储缓存数据
								for(int j=0;j<bodylist.size();j++)
								{
									saveLocalcacheData(bodylist.get(j));
									
								}
									
							}
					
					        
							EnableRefresh = true;
						
					}
					catch(Exception e)
					{
						EnableRefresh = true;
					}
				}
			});
			readdata.setDaemon(true);
			readdata.start();
	
			sx_button = (ImageView) findViewById(R.id.sx_button);
			// Reloads from page 1 and rewrites the cache with it. A tap while a load runs is
			// dropped.
			sx_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!EnableRefresh)
					{
						return;
					}
					EnableRefresh = false;
					// Resetting to page 1 makes loadMoreData replace the list instead of
					// appending, and clearing isEndRun lets scroll loads resume.
					curr_page = 1;
					isEndRun = false;
					progressDialog.show();
					Thread readdata = new Thread(new Runnable() { 
						@Override
						public void run() {
							EnableRefresh = false;
							try
							{
							      
									Message message = handler2.obtainMessage();
									int i=0;
									while((message.arg1 = loadMoreData())<0)
									{
										i++;
										if (i==3)
										{
											break;
										}
										else
										{
											Thread.sleep(700);
										}
									}
							
									
									
									
									// Same fallback as the initial load: on zero rows or three
									// failures, the cached rows replace the list.
									if (message.arg1<=0)
									{
									  //读取本地缓存数据
									  message.arg1 = loadLocalcacheData();
									  handler2.sendMessage(message);
									  
									}
									else
									{
										handler2.sendMessage(message);
										//删除本地缓存数据
										deleteLocalcacheData();
										//存储缓存数据
										for(int j=0;j<bodylist.size();j++)
										{
											saveLocalcacheData(bodylist.get(j));
											
										}
									}
							        
									EnableRefresh = true;
								
							}
							catch(Exception e)
							{
								EnableRefresh = true;
							}
						}
					});
					readdata.setDaemon(true);
					readdata.start();
			
					
					
				}
			});
			
	}
	
	
	/**
	 * Replaces bodylist with this category's cached rows, newest ADDTIME first, and returns how
	 * many rows it read. It returns 0 when there is no readable database. Each null column becomes
	 * "", except ADDTIME, which gets a fixed default.
	 */
	public int loadLocalcacheData()
	{
		if (dbRead!=null)
		{
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			String sqltxt="SELECT NUM_IID,TUIJIAN,TITLE,PICURL_M,PICURL_S,DWZURL,DIANPU_NICK,DANJIA,ZHEKOU,ADDTIME,KHSPURL FROM KH_CAT_SHANGPIN WHERE CATID=? ORDER BY ADDTIME DESC";
			Cursor result = dbRead.rawQuery(sqltxt, new String[]{String.valueOf(CID)});
			while(result.moveToNext())
			{
				HashMap<String, String>  tempdata = new HashMap<String, String>();
				tempdata.clear();
				
				 if (result.getString(result.getColumnIndex("NUM_IID"))!=null)
			     {
					 tempdata.put("NUM_IID",result.getString(result.getColumnIndex("NUM_IID")));
			     }
				 else
				 {
					 tempdata.put("NUM_IID", "");
				 }

				 if (result.getString(result.getColumnIndex("TUIJIAN"))!=null)
			     {
					 tempdata.put("TUIJIAN",result.getString(result.getColumnIndex("TUIJIAN")));
			     }
				 else
				 {
					 tempdata.put("TUIJIAN", "");
				 }
				 if (result.getString(result.getColumnIndex("TITLE"))!=null)
			     {
					 tempdata.put("TITLE",result.getString(result.getColumnIndex("TITLE")));
			     }
				 else
				 {
					 tempdata.put("TITLE", "");
				 }
				 if (result.getString(result.getColumnIndex("PICURL_M"))!=null)
			     {
					 tempdata.put("PICURL_M",result.getString(result.getColumnIndex("PICURL_M")));
			     }
				 else
				 {
					 tempdata.put("PICURL_M", "");
				 }
				 if (result.getString(result.getColumnIndex("PICURL_S"))!=null)
			     {
					 tempdata.put("PICURL_S",result.getString(result.getColumnIndex("PICURL_S")));
			     }
				 else
				 {
					 tempdata.put("PICURL_S", "");
				 }
				 if (result.getString(result.getColumnIndex("DWZURL"))!=null)
			     {
					 tempdata.put("DWZURL",result.getString(result.getColumnIndex("DWZURL")));
			     }
				 else
				 {
					 tempdata.put("DWZURL", "");
				 }
				 if (result.getString(result.getColumnIndex("DANJIA"))!=null)
			     {
					 tempdata.put("DANJIA",result.getString(result.getColumnIndex("DANJIA")));
			     }
				 else
				 {
					 tempdata.put("DANJIA", "");
				 }
				 if (result.getString(result.getColumnIndex("ZHEKOU"))!=null)
			     {
					 tempdata.put("ZHEKOU",result.getString(result.getColumnIndex("ZHEKOU")));
			     }
				 else
				 {
					 tempdata.put("ZHEKOU", "");
				 }
				 if (result.getString(result.getColumnIndex("ADDTIME"))!=null)
			     {
					 tempdata.put("ADDTIME",result.getString(result.getColumnIndex("ADDTIME")));
			     }
				 else
				 {
					 tempdata.put("ADDTIME","20130605155204");
				 }

				 if (result.getString(result.getColumnIndex("DIANPU_NICK"))!=null)
			     {
					 tempdata.put("DIANPU_NICK",result.getString(result.getColumnIndex("DIANPU_NICK")));
			     }
				 else
				 {
					 tempdata.put("DIANPU_NICK", "");
				 }
				 if (result.getString(result.getColumnIndex("KHSPURL"))!=null)
			     {
					 tempdata.put("KHSPURL",result.getString(result.getColumnIndex("KHSPURL")));
			     }
				 else
				 {
					 tempdata.put("KHSPURL", "");
				 }

				 rows.add(tempdata);
			}
			result.close();
			// The list changes on the UI thread, where the adapter is told at once.
			showRowsOnUiThread(bodylist, rows, true, mAdapter);
			return rows.size();
		}
		else
		{
			return 0;
		}
	}
	
	
	/**
	 * Removes every cached row for this category. A database error is ignored, so the insertions
	 * that follow add to whatever is left.
	 */
	public void deleteLocalcacheData()
	{
		try
		{
			String sqltxt="delete from KH_CAT_SHANGPIN WHERE CATID=?";
			dbwrite.execSQL(sqltxt, new Object[]{String.valueOf(CID)});
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Inserts one row under this category. It does nothing for a null map, a missing database
	 * handle, or an empty or absent NUM_IID. Other null fields are stored as "", ADDTIME gets the
	 * same fixed default used when reading, and an insert error is ignored.
	 */
	public void saveLocalcacheData(HashMap<String, String> tempdata)
	{
		if (tempdata==null)
		{
			return ;
		}
		if (dbRead==null)
		{
			return ;
		}
		if (dbwrite==null)
		{
			return ;
		}
		
		
		String NUM_IID = tempdata.get("NUM_IID");
		if (NUM_IID==null)
		{
			NUM_IID = "";
		}
		
		if ("".equals(NUM_IID))
		{
			return ;
		}
		
		
		String TITLE = tempdata.get("TITLE");
		if (TITLE==null)
		{
			TITLE = "";
		}
		
		
		String TUIJIAN = tempdata.get("TUIJIAN");
		if (TUIJIAN==null)
		{
			TUIJIAN = "";
		}
		
		String PICURL_M = tempdata.get("PICURL_M");
		if (PICURL_M==null)
		{
			PICURL_M = "";
		}
		
		String PICURL_S = tempdata.get("PICURL_S");
		if (PICURL_S==null)
		{
			PICURL_S = "";
		}
		
		String DWZURL = tempdata.get("DWZURL");
		if (DWZURL==null)
		{
			DWZURL = "";
		}
		
		String DIANPU_NICK = tempdata.get("DIANPU_NICK");
		if (DIANPU_NICK==null)
		{
			DIANPU_NICK = "";
		}
		
		String DANJIA = tempdata.get("DANJIA");
		if (DANJIA==null)
		{
			DANJIA = "";
		}
		
		String ZHEKOU = tempdata.get("ZHEKOU");
		if (ZHEKOU==null)
		{
			ZHEKOU = "";
		}
		
		String ADDTIME = tempdata.get("ADDTIME");
		if (ADDTIME==null)
		{
			ADDTIME = "20130605155204";
		}
		
		String KHSPURL = tempdata.get("KHSPURL");
		if (KHSPURL==null)
		{
			KHSPURL = "";
		}
		
		try
		{
			String sqltxt="insert into KH_CAT_SHANGPIN(CATID,TUIJIAN,NUM_IID,TITLE,PICURL_M,PICURL_S,DWZURL,DIANPU_NICK,DANJIA,ZHEKOU,ADDTIME,KHSPURL) values(?,?,?,?,?,?,?,?,?,?,?,?)";
			dbwrite.execSQL(sqltxt, new Object[]{
					String.valueOf(CID),
					TUIJIAN,
					NUM_IID,
					TITLE,
					PICURL_M,
					PICURL_S,
				    DWZURL,
				    DIANPU_NICK,
				    DANJIA,
				    ZHEKOU,
				    ADDTIME,
				    KHSPURL});
		}
		catch(Exception e)
		{
			return ;
		}
	}
	
	
	/**
	 * Fetches page curr_page and returns -1 when the request failed, 0 for an empty page, or
	 * otherwise the row count. A non-empty page replaces bodylist when it is page 1 and is
	 * appended otherwise, then curr_page advances; e.g. after pages 1 and 2, curr_page is 3.
	 */
	public int loadMoreData()
	{
		ArrayList<HashMap<String, String>> curr_page_list = QUERY_MOKUAI_LIST(curr_page,pagesize);
		if (curr_page_list== null)
		{
			return -1;
		}
		if (curr_page_list.size()==0)
		{
			return 0;
		}
		else
		{
			// The list changes on the UI thread, where the adapter is told at once.
			showRowsOnUiThread(bodylist, curr_page_list, curr_page==1, mAdapter);
			curr_page++;
			return curr_page_list.size();
		}
	}
	
	
	/**
	 * Asks the KH_CAT_SHANGPIN service for one page of this category. A ret_code of 0 gives the
	 * body list (an empty list if it has no rows), and 3 gives an empty list. Any other code gives
	 * null, as does any exception, including a non-numeric ret_code. loadMoreData maps null to -1
	 * and an empty list to 0.
	 */
	public ArrayList<HashMap<String, String>>  QUERY_MOKUAI_LIST(int page,int pagesize)
	{
		  try  
		  {   
			  
			  ArrayList<HashMap<String, String>> result = null;
		        HashMap<String, String> body = new HashMap<String, String>();
		        body.put("PAGE", String.valueOf(page));
		        body.put("PAGESIZE", String.valueOf(pagesize));
		        body.put("RETURN", "Y");
		        body.put("UTYPE", "S");
	            body.put("CATID",this.CID); 
	            
	        
	            
	            
		        JsonResponse jsonResponse = GetJsonResponse("KH_CAT_SHANGPIN",body);
		         
		        if (Integer.parseInt(jsonResponse.getRet_code())!=0)
		        {
		        	if (Integer.parseInt(jsonResponse.getRet_code())==3)
			        {
		        		result = new ArrayList<HashMap<String, String>>();
		        		result.clear();
		        		
			        }
		        	
		        }
		        else
		        {
		        	if (jsonResponse.getBodylist().size()==0)
		        	{
		        		result = new ArrayList<HashMap<String, String>>();
		        		result.clear();
		        	}
		        	else
		        	{
		        		result = jsonResponse.getBodylist();
		        	}
		        }
		        return result;
		        
		  }     
		  catch(Exception ex)     
		  {
			  return null;
		  }
	}
	
	
}
