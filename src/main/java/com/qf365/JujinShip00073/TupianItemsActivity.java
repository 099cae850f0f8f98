/*
 * Shows one product whose basic fields arrive as Intent extras, then fills in more fields from a
 * server query. onCreate copies the extras into the views and the share_* fields, and starts two
 * daemon threads. readpic downloads PICURL_M, saves it to share_image and posts the bitmap to
 * handler_downpic for product_img. readdata calls SaveLog with code 4, then QUERY_SHANGPINS_EXP,
 * storing the result in curr_data before messaging handler_shangpin_exp, which reads it on the UI
 * thread. The two buttons open the share dialog or KHSPURL, each calling SaveLog on a separate
 * thread.
 */
package com.qf365.JujinShip00073;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.quhb.json.JsonResponse;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TupianItemsActivity extends BaseActivity{
	
	/**
	 * Copied from Intent extras in onCreate and read later by the worker threads and click
	 * listeners; NUM_IID is the key sent to the query and to every SaveLog call.
	 */
	private String NUM_IID="";
	private String KHSPURL="";
	private String DWZURL="";
	private String TITLE="";
	/**
	 * Written by the readdata thread before it sends its message and read by handler_shangpin_exp
	 * afterwards. Null means every attempt failed; an empty map means the server had no row.
	 */
	private Map<String, String> curr_data = null;
	public Handler mHandler = new Handler();
	private Thread readdata = null;
	private Thread readpic = null;
	private Handler handler_downpic = null;
	private Handler handler_shangpin_exp = null;
	
	public ImageView fanhui_button = null;
	private TextView product_title = null;
	private TextView product_jiage = null;
	private TextView product_jiage_original = null;
	private TextView product_dianpu_nick = null;
	private TextView product_yishouchu = null;
	private TextView product_yunfei = null;
	private TextView product_area = null;
	private ImageView product_img = null;
    private ImageView button_fxd = null ;	// 分享到
    private ImageView button_qkk = null ;	// 去看看
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tupian_items);
	context = this;
	res = this.getResources();
	SetBottomButton();
	enablefinish = true;
    	// 加载分享控件插件
      AbstractWeibo.initSDK(this);

	fanhui_button = (ImageView)findViewById(R.id.fanhui_button);
	fanhui_button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();		
		}
	});	
	product_img= (ImageView)findViewById(R.id.product_img);
	product_title= (TextView)findViewById(R.id.product_title);
	product_jiage= (TextView)findViewById(R.id.product_jiage);
	product_jiage_original= (TextView)findViewById(R.id.product_jiage_original);
	product_dianpu_nick= (TextView)findViewById(R.id.product_dianpu_nick);
	product_yishouchu= (TextView)findViewById(R.id.product_yishouchu);
	product_yunfei= (TextView)findViewById(R.id.product_yunfei);
	product_area= (TextView)findViewById(R.id.product_area);
	
	Intent intent = getIntent();
	
	NUM_IID = intent.getStringExtra("NUM_IID");
	KHSPURL = intent.getStringExtra("KHSPURL");
	DWZURL = intent.getStringExtra("DWZURL");
	TITLE = intent.getStringExtra("TITLE");
	product_title.setText(TITLE);
	// DANJIA must be present, or toString throws NullPointerException and onCreate fails; the
	// replace drops the "元" suffix, so "12.5元" is shown as "12.5".
	product_jiage.setText(intent.getStringExtra("DANJIA").toString().replace("元", ""));
	// The original price appears only when the extra is non-empty; it is struck through and
	// prefixed, so "20元" becomes "¥20".
	if (intent.getStringExtra("ORIGINALPRICE")!=null && ! "".equals(intent.getStringExtra("ORIGINALPRICE").toString())) {
	    product_jiage_original.getPaint().setStrikeThruText(true);
	    product_jiage_original.setText("¥"+ intent.getStringExtra("ORIGINALPRICE").toString().replace("元", ""));
	}	
	product_dianpu_nick.setText(intent.getStringExtra("DIANPU_NICK").toString());
	final String picurl = intent.getStringExtra("PICURL_M");
	// 定义支持分享的文本
	share_content=TITLE+DWZURL;
	share_image="";
	share_title=TITLE;
	share_titleUrl=DWZURL;
	readpic = new Thread(new Runnable() {
	    public void run() {
	    	// Any failure, including a null PICURL_M that makes new URL throw, is swallowed and
	    	// leaves product_img and share_image unchanged.
	    	try{

	    		Bitmap bitmap = imageCacheManager.downlaodImage(new URL(picurl));

	    		if (bitmap!=null) {
	    		   // share_image changes only after a successful download, so a share made before
	    		   // then still uses the value set in onCreate.
	    		   share_image=basedir+ share_filename;
	    		   SaveImage(bitmap,share_image);
	    		   Message message = handler_downpic.obtainMessage();
	    		   message.obj = bitmap;
	    		   handler_downpic.sendMessage(message);
	    		 }
	    	}catch( Exception e )
	         {

	         }
	    }
	});
	
	// Created before the thread starts, which may send to it at once.
	handler_downpic = new Handler() {
	    public void handleMessage(Message msg) {
	    	if (msg.obj!=null) {
	    		product_img.setImageBitmap((Bitmap) msg.obj);
	    	}
	    }
	};	
	readpic.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
	readpic.start();
	
	
	button_fxd = (ImageView) findViewById(R.id.button_fxd);
	button_fxd.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	showShare(true, null);
	    	// SaveLog runs on its own thread so the click returns without waiting for it.
	    	new Thread(new Runnable() {
		    	   public void run() {
		    		  SaveLog("5",NUM_IID);
		    	   }
	    		}).start();	    		
    		
	    }
	});		
	button_qkk = (ImageView) findViewById(R.id.button_qkk);
	button_qkk.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	
	    	// With no KHSPURL extra or an empty one, the tap does nothing and nothing is logged.
	    	if (KHSPURL!=null && !KHSPURL.equals("")) {
	    		Intent intent=new Intent();  
	    		Uri uri=Uri.parse(KHSPURL);  
	    		intent.setAction(Intent.ACTION_VIEW);  
	    		intent.setData(uri); 
	    		TupianItemsActivity.this.startActivity(intent);
			  	new Thread(new Runnable() {
				  	   public void run() {
				  		  SaveLog("6",NUM_IID);
				  	   }
			     }).start();		    			    		
	    		
	    	}
	    	
	    }
	});	 
	progressDialog.show();
	readdata = new Thread(new Runnable() {
	public void run() {
	   try {
	      SaveLog("4",NUM_IID);
	      int i=0;
	      // Up to three attempts with 700 ms between them, so two failures add 1400 ms of waiting.
	      // Only null counts as a failure; an empty map ends the loop.
	      while (true) {
	    	  curr_data = QUERY_SHANGPINS_EXP(NUM_IID);
	      	  if (curr_data != null ) {
	      		break;
	      	  }
	      	  i++;
	      	  if (i==3) {
	      		break;
	      	  }
	      	  Thread.sleep(700);
	      }
	      // The message carries no data; the handler reads curr_data instead.
	      Message message = handler_shangpin_exp.obtainMessage();
	      handler_shangpin_exp.sendMessage(message);      			
	   } catch (Exception e) {

	   }
	}
	});  
	// Created before the thread starts, which may send to it at once.
	handler_shangpin_exp = new Handler() {
	public void handleMessage(Message msg) {
	   progressDialog.cancel();
	   // An empty map, from no rows or return code 3, leaves the three fields as they were.
	   if (curr_data!=null && curr_data.size()!=0) {
		   product_yishouchu.setText( curr_data.get("ACT") );
		   product_yunfei.setText( "¥"+curr_data.get("FREIGHT") );
		   product_area.setText( curr_data.get("AREA") );
	   }
	}
	};	  
	readdata.setDaemon(true); // 当ANDROID被强制关闭时，同时关闭线程
	readdata.start();
}
/**
 * Returns the first body row when the return code is 0. It returns an empty map for code 3 or for
 * code 0 with no rows. It returns null for any other code or any exception, including a code that
 * is not a number.
 */
public HashMap<String, String> QUERY_SHANGPINS_EXP(String NUM_IID)
{
HashMap<String, String> curr_record = null;
try {
//请求参数
HashMap<String,String> paramap =new HashMap<String,String>();
paramap.put("NUM_IID", NUM_IID);
JsonResponse jsonResponse = GetJsonResponse("SHANGPINS_EXP",paramap);
if (Integer.parseInt(jsonResponse.getRet_code())!=0) {
	if (Integer.parseInt(jsonResponse.getRet_code())==3) {
	   curr_record = new HashMap<String, String>();
	   curr_record.clear();
	}
} else {

	if (jsonResponse.getBodylist().size()==0) {
		curr_record = new HashMap<String, String>();
		curr_record.clear();
	} else {
		curr_record = jsonResponse.getBodylist().get(0);
	}
}
}catch(Exception e ){
	curr_record=null;
}
return curr_record;
}
}
