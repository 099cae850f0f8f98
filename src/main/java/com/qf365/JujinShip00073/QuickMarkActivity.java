/*
 * Shows a two-dimensional code built from the QTDCODE string kept in settings, and rotates ads
 * while the screen is visible. A worker thread first shows the code built from the saved string,
 * then asks the ERWEIMA service for a new string up to twice, and rebuilds the picture only if the
 * string changed. Each step reports to handler2, which closes the progress dialog and shows the
 * picture. A second daemon thread ticks handler_ad, which calls ShowAD on the UI thread.
 */
package com.qf365.JujinShip00073;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.quhb.json.JsonResponse;

import java.util.HashMap;
import java.util.Map;

public class QuickMarkActivity extends BaseActivity {

	public ImageView fanhui_button;
	/**
	 * Static, so the picture and its source string survive when the screen is closed and opened
	 * again. A reopened screen can show the previous code before any request ends.
	 */
	public static Bitmap bitmap = null;  
	public static String curr_ewm_str = "";
	public Handler mHandler = new Handler();  
	private ImageView image_myewm_content;
	private Handler handler2;
	private Handler handler_ad;
	/**
	 * Starts true and turns false in onResume, so ad ticks before the screen is first shown are
	 * dropped.
	 */
	private boolean isPaused = true;
	
    @Override  
    protected void onPause() {  
        isPaused=true;  
        super.onPause();  
    }  
    
    @Override  
    protected void onResume() {  
        isPaused=false;  
        super.onResume();  
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_mark);
		this.context = this;
		this.res = getResources();
		SetBottomButton();
		enablefinish = true;
		
	    fanhui_button = (ImageView) this.findViewById(R.id.fanhui_button);
		fanhui_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickMarkActivity.this.finish();
			}
		});
		 image_myewm_content = (ImageView) findViewById(R.id.image_myewm_content);
		  
	        //*************************二维码***********************************//
	       
			progressDialog.show();
			
			// Every message closes the progress dialog. Only an arg1 of 0 or more also shows the
			// picture, so -1 means there is nothing new to show.
			handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.cancel();
					if (msg.arg1>=0)
					{
						if (bitmap!=null)
						{
							image_myewm_content.setImageBitmap(bitmap);
						}
					}
					
				}
			};
			
			new Thread(new Runnable() { 
				@Override
				public void run() {
					
					
					try
					{
						
						// Builds the picture from the saved string only if no static copy exists
						// yet. An empty saved string leaves it null, and nothing is shown at this
						// stage.
						if (bitmap==null)
						{
							if(!settings.getString("QTDCODE", "").equals(""))
							{
								QuickMarkActivity.curr_ewm_str = settings.getString("QTDCODE", "");
								QuickMarkActivity.bitmap = Utils.Create2DCode(QuickMarkActivity.curr_ewm_str);
							}
						}
					}
					catch(Exception e)
					{
						
					}
					
					
					if (bitmap!=null)
					{
						Message message = handler2.obtainMessage();
						message.arg1 = 0;
						handler2.sendMessage(message);
					}
					
					
					// At most two requests: the first failure sleeps 500 ms and the second breaks
					// out. makeewmpic runs whatever the outcome.
					int i = 0;
					try {
						while (!QueryERWEIMA())
						{
							i++;
							if (i>1)
							{
								break;
							}
							else
							{
								Thread.sleep(500);
							}
						}
					} catch (InterruptedException e) {}
					
					makeewmpic();
					
					
				}
			}).start();

			//********************广告************************//
			handler_ad = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					ShowAD();
				}
			};
			
			
			Thread showadthread = new Thread(new Runnable() { 
				@Override
				public void run() {
					
					try
					{
						
						if(guanggao!=null)
						{
							if(!(guanggao.size()==0))
							{
								while(enable_ad && !isFinishing())
								{
									// Ticks that fall while paused are dropped, but the loop keeps
									// sleeping until the screen is closed. The interval is in
									// seconds, e.g. 5 gives 5000 ms.
									if(!isPaused)
									{
										Message message = handler_ad.obtainMessage();
										handler_ad.sendMessage(message);
									}
									Thread.sleep(ad_interval*1000);
								}
							}
						}
					}
					catch(Exception e)
					{
						
					}
					
				}
				
			});
			showadthread.setDaemon(true);
			showadthread.start();
	  
	        
			
			
			
	}
	
	/**
	 * Rebuilds the picture only when the saved string differs from the one last drawn, and sends 1
	 * to show it. An unchanged string, or a failure to build, sends -1, which only closes the
	 * dialog.
	 */
	private void makeewmpic()
	{
		try
		{
			if (!curr_ewm_str.equals(settings.getString("QTDCODE", "")))
			{
				curr_ewm_str = settings.getString("QTDCODE", "");
				bitmap = Utils.Create2DCode(curr_ewm_str); 
		        Message message = handler2.obtainMessage();
				message.arg1 = 1;
				handler2.sendMessage(message);
			}
			else
			{
				
		        Message message = handler2.obtainMessage();
		        message.arg1 = -1;
				handler2.sendMessage(message);
			
			}
		}
		catch(WriterException e)
		{
			// 无法生成二维码时也关闭进度条
	        Message message = handler2.obtainMessage();
	        message.arg1 = -1;
			handler2.sendMessage(message);
		}
	}
	
	/**
	 * Returns true when the service answers with ret_code 0 and at least one row, after saving
	 * that first row's QCONTENT as QTDCODE. Any other answer or an exception returns false and
	 * keeps the old string.
	 */
	private boolean QueryERWEIMA()
	{
		boolean success = false ;
		try
		{
	        HashMap<String, String> body = new HashMap<String, String>();
            body.put("QTYPE","A");
 	        JsonResponse jsonResponse = GetJsonResponse("ERWEIMA",body);
 	         
 	        if (Integer.parseInt(jsonResponse.getRet_code())!=0)
 	        {
 	        	success = false ;	
 	        }
 	        else
 	        {
 	        	if (jsonResponse.getBodylist().size()==0)
 	        	{
 	        		success = false ;
 	        	}
 	        	else
 	        	{
 	        		Map<String,String> result = jsonResponse.getBodylist().get(0);
 	        		SharedPreferences.Editor preEditor = settings.edit();
	                preEditor.putString("QTDCODE", 
	                		result.get("QCONTENT"));
	                preEditor.commit(); 
	                success = true ;
 	        	}
 	        	
 	        }
		}
		catch(Exception e)
		{
			success = false ;
		}
		return success;
	}

	
	
}
