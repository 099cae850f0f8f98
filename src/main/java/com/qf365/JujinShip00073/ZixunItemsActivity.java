/*
 * Shows one item whose title, content, timestamp and optional picture URL arrive as intent extras.
 * The picture is fetched on a background thread through imageCacheManager and handed to
 * handler_downpic, which sets it on the image view on the UI thread. With no picture URL, the
 * image view is hidden. When the mokuai extra is empty, the activity itself sets up the storage
 * directory, service URL, preferences, client id, image cache and database, and the back button
 * then opens TupianActivity instead of only closing. The download thread is started last, after
 * that setup.
 */
package com.qf365.JujinShip00073;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quhb.client.Client;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * context, res, basedir, settings, app_clientid, imageCacheManager, dbHelper, dbRead and dbwrite
 * are not declared here, so they come from BaseActivity and are shared with it.
 */
public class ZixunItemsActivity extends BaseActivity {

    private ImageView fanhui_button;
    /**
     * -1 marks that no valid qid extra was parsed.
     */
    private long qid=-1;
    private String mokuai="";
    private String mokuai_title="";
    private TextView textview_title;
    private TextView textview_time;
    private TextView textview_content;
    private Handler handler2;
    private Handler handler_downpic;
    private Map<String, String>curr_data=null;//当前产品
    public Handler mHandler = new Handler();
    private String picurl="";
    private Thread readpic=null;
    /**
     * sdf reads the compact yyyyMMddHHmmss timestamp, and format turns it into the displayed text
     * with year, month and day labels.
     */
    private SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_items);
        context=this;
        res=getResources();
        SetBottomButton();//底部按钮事件
        enablefinish=true;
        fanhui_button=(ImageView) findViewById(R.id.fanhui_button);
        // The default back action only closes this screen. It is replaced below when mokuai is
        // empty.
        fanhui_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        textview_title=(TextView) findViewById(R.id.text_qydt_item_title);//标题
        textview_time=(TextView) findViewById(R.id.text_qydt_item_time);
        textview_content=(TextView) findViewById(R.id.text_qydt_item_content);
        // This is final because the anonymous handler below captures it.
        final ImageView product_img=(ImageView) findViewById(R.id.zixunx_content_img);


        Intent intent= getIntent();
        mokuai=makestring(intent.getStringExtra("mokuai"));
        picurl=makestring(intent.getStringExtra("QPICURL"));
        // qid stays -1 unless it is a decimal string within int range.
        try {
            qid=Integer.parseInt(makestring(intent.getStringExtra("qid")));
        } catch (NumberFormatException e) {}
        textview_title.setText(makestring(intent.getStringExtra("QTITLE")));
        textview_content.setText(makestring(intent.getStringExtra("QCONTENT")));
        try {
            // ADDTIME must match yyyyMMddHHmmss; if it is missing or does not parse, the time view
            // keeps its layout text.
            String date=format.format(sdf.parse(makestring(intent.getStringExtra("ADDTIME"))));
            textview_time.setText(makestring(date));
        }catch (ParseException e){}

        // The handler is created in onCreate, on the main thread, so handleMessage runs there.
        // That is what allows it to touch the image view posted from the download thread.
        handler_downpic = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.obj==null){
                    product_img.setVisibility(View.GONE);
                }else{
                    Bitmap photo = (Bitmap) msg.obj;
                    product_img.setImageBitmap(photo);

                }
            }
        };

        if(!"".equals(picurl)){
            readpic = new Thread(new Runnable(){//下载详细图片信息
                @Override
                public void run() {//通过远程地址把图片装载到本地
                    try {
                        // A malformed URL or a failed download is swallowed, and a null bitmap
                        // sends no message. In either case the image view keeps its layout state.
                        Bitmap bitmap = imageCacheManager.downlaodImage(new URL(picurl));
                        if (bitmap != null) {
                            Message message = handler_downpic.obtainMessage();
                            message.obj = bitmap;
                            handler_downpic.sendMessage(message);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Daemon, so this download never keeps the process from exiting. It starts once the
            // image cache below is set up.
            readpic.setDaemon(true);
        }else{
            product_img.setVisibility(View.GONE);
        }



        // This branch runs only when the mokuai extra is missing or empty after makestring. It
        // fills the shared base-class state that the rest of this screen uses.
        if (mokuai.equals("")){
            String sdcardExist = Environment.getExternalStorageState();
            // External storage is used only when it is mounted. Otherwise the app's private files
            // directory is used.
            if (sdcardExist.equals(Environment.MEDIA_MOUNTED)) {
                basedir = Environment.getExternalStorageDirectory().getAbsolutePath();	//取得sdcard文件路径

            }else{
                basedir=getApplication().getFilesDir().getAbsolutePath();
            }

            Client.INTERFACE_URL="http://203.0.113.10:8181/service/aop.do";//服务地址设置
            settings = getSharedPreferences(context.getString(R.string.app_name), MODE_PRIVATE);
            app_clientid=context.getString(R.string.app_clientid);//客户端唯一标识

            imageCacheManager=ImageCacheManager.getImageCacheService(ZixunItemsActivity.this, 2, "memory");//加载缓存图片
            // The memory cap is 1024*1024*3 = 3,145,728 bytes.
            imageCacheManager.setMax_Memory(1024*1024*3);//3M
            try {//初始化数据库
                // The null checks reuse any helper or database handles that already exist, instead
                // of opening new ones.
                if (dbHelper == null) {
                    dbHelper=new MyDataBase(context, "qf_taobaoke_db", null, 1);
                }
                if(dbHelper!=null){
                    if (dbRead == null) {
                        dbRead = dbHelper.getReadableDatabase();//只读模式
                    }
                    if (dbwrite == null) {
                        dbwrite =dbHelper.getWritableDatabase();//获取可写数据库
                    }
                }
            } catch (Exception e) {
            }

            // This replaces the earlier listener, so back goes to TupianActivity before this
            // screen closes.
            fanhui_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mainIntent = new Intent(ZixunItemsActivity.this.context,TupianActivity.class);
                    ZixunItemsActivity.this.startActivity(mainIntent);
                    finish();
                }
            });
        }

        // The thread is started only here because its run method reads imageCacheManager. When
        // mokuai is empty, that field is assigned just above, so starting earlier could find it
        // unset.
        if (readpic != null) {
            readpic.start();
        }
    }

}
