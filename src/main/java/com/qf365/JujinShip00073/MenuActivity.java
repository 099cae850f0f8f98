/*
 * Shows a grid of product categories, an auto-advancing picture gallery of dianpu entries and,
 * when a new pushed message arrives, a system notification. onCreate starts background threads.
 * One thread purges cached product rows older than seven days, then fetches categories over the
 * network, falling back to the local GETCATS table, and caches each category picture as a JPEG
 * named by the MD5 of its URL. The other threads cache the gallery pictures and query for pushed
 * messages. Results return to the main thread through handlers. The gallery timer task is paused
 * by onPause, restarted by a watcher thread after onResume clears timeFlag, and stopped in
 * onDestroy.
 */
package com.qf365.JujinShip00073;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quhb.json.JsonResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Worker threads share bodylist, EnableRefresh and the gallery timer flags with the main thread.
 * Only the handlers and showRowsOnUiThread touch the views.
 */
public class MenuActivity extends BaseActivity {

    Intent intent;
    Uri uri;
    public List<String> urls;
    public GuideGallery images_ga;
    public ImageView sx_button;

    /**
     * Category rows, each a map with CID, NAME and CATPICURL keys, filled by loadMoreData or
     * loadLocalcacheData and read by the grid adapter and the click listener.
     */
    private ArrayList<HashMap<String, String>> bodylist;
    /**
     * Receives the first pushed-message row on the main thread and decides whether it is new
     * enough to notify.
     */
    private Handler notifyHandler;
    private GridView gridView;
    private BaseAdapter mAdapter;

    /**
     * Gets the outcome of each category load in arg1: a positive row count, 0, or -1.
     */
    private Handler handler2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // layout init
        context = this;
        res=this.getResources();
        SetBottomButton();
        enablefinish=true;

        // Gallery
        init();

        // The first run comes after 3 s, then one every 3 s, each moving the gallery one position
        // on unless the task is paused.
        timeTask = new ImageTimerTask();
        autoGallery.scheduleAtFixedRate(timeTask, 3000, 3000);
        // Watcher loop, once a second until isExit: if onResume has cleared timeFlag, it sets
        // timeCondition and wakes the timer task. It then sets timeFlag back so that each resume
        // wakes the task only once; a resume after the check is seen on the next pass.
        timeThread = new Thread() {
            @Override
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    // notifyAll requires holding timeTask's monitor, the same one run() waits on.
                    synchronized (timeTask) {
                        if (!timeFlag) {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                            timeFlag = true;
                        }
                    }
                }
            }
        };
        timeThread.start();

        // GridView;
        bodylist = new ArrayList<HashMap<String, String>>();
        // Grid adapter over bodylist. Pictures come only from the file cache, never from the
        // network, so a cell shows its picture once a download loop has written the file and the
        // grid is redrawn.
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
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menulist_item, null);
                }

                TextView title = (TextView) convertView.findViewById(R.id.title);
                ImageView img_content = (ImageView) convertView.findViewById(R.id.img_content);

                Map<String, String> curr_record = bodylist.get(position);
                String picurl = curr_record.get("CATPICURL");

                title.setText(curr_record.get("NAME"));

                // If no cached file exists yet, the cell shows no picture, not the one of the
                // category it showed before.
                img_content.setImageDrawable(null);
                try {
                    // The name is the MD5 of the picture URL plus .jpg, the same name the download
                    // loops write, so each URL maps to one cached file.
                    String filename = filepath + Utils.getMD5(picurl) + ".jpg";
                    Bitmap bitmap = Utils.getLocalBitmap(filename);
                    if (bitmap != null) {
                        img_content.setImageBitmap(Utils.toRoundCorner(bitmap, 12));
                    }
                } catch (Exception e2) {
                }

                return convertView;
            }
        };

        gridView = (GridView) findViewById(R.id.product_grid);
        gridView.setAdapter(mAdapter);
        // Created in onCreate, so it runs on the main thread. It closes the dialog opened before
        // each load, and only a positive count redraws the grid.
        handler2 = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.cancel();

                if( msg.arg1 == -1 ){
                }
                else if( msg.arg1 == 0 ){
                }
                else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bodylist can be replaced by a refresh. An out-of-range position throws here and
                // the click is ignored.
                Map<String, String> curr_data;
                try {
                    if ((curr_data = bodylist.get(position)) == null)
                        return;
                } catch (Exception e) {
                    return;
                }
                // Opens the product list for the tapped category, passing its NAME and CID.
                Intent intent = new Intent();
                intent.putExtra("NAME", curr_data.get("NAME"));
                intent.putExtra("CID", curr_data.get("CID"));
                intent.setClass(context, ProductListActivity.class);
                context.startActivity(intent);
            }
        });

        // The dialog stays up until handler2 gets this load's message; every path below sends at
        // least one, on success or failure.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date d = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int. The
                    // cut-off has the yyyyMMddHHmmss form that the cached ADDTIME values have, so
                    // this removes rows whose ADDTIME is more than seven days old.
                    String dstr = df.format(new Date(d.getTime()-7*(24 * 60 * 60 * 1000)));
                    String sqltxt = "DELETE FROM KH_CAT_SHANGPIN WHERE ADDTIME<'"+dstr+"'";
                    dbwrite.execSQL(sqltxt);
                }
                catch(Exception ex) {}

                // Keeps the refresh button from starting a second load. Both the normal path and
                // the catch set it back to true.
                EnableRefresh = false;
                Message message;
                try {
                    File dirname = new File(filepath);
                    if( !dirname.isDirectory() )
                            dirname.mkdirs();

                    // arg1 will hold the row count from loadMoreData or, on fallback, from
                    // loadLocalcacheData.
                    message = handler2.obtainMessage();
                    int i = 0;
                    // Up to three tries, 700 ms apart, only while loadMoreData gives -1; a result
                    // of 0 or more stops at once. Example: -1, -1, 5 stops on the third try with
                    // arg1 = 5. Three results of -1 end with i = 3 and arg1 = -1.
                    while( (message.arg1=loadMoreData()) <0 &&  ++i != 3 )
                        Thread.sleep(700);

                    // Pictures are fetched before handler2 is told, so the grid redraw finds the
                    // files on disk.
                    if( message.arg1>0 ){
                        for( int j=0; j<bodylist.size(); ++j ) {
                            // One failed picture leaves the others and the local cache to load.
                            try {
                                String filename = filepath + Utils.getMD5(bodylist.get(j).get("CATPICURL").toString()) + ".jpg";
                                File f = new File(filename);
                                // An existing file is kept as it is, so a URL already cached is
                                // not downloaded again.
                                if (!f.exists()) {
                                    Bitmap bitmap = imageCacheManager.downlaodImage(new URL(bodylist.get(j).get("CATPICURL").toString()));
                                    if (bitmap != null) {
                                        f.createNewFile();
                                        FileOutputStream fOut = new FileOutputStream(f);
                                        try {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.flush();
                                        } finally {
                                            fOut.close();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        handler2.sendMessage(message);

                        // The local table is rewritten only after a fetch that returned rows: it
                        // is cleared, then one row is added per category. saveLocalcacheData skips
                        // rows with an empty CID.
                        deleteLocalcacheData();
                        for(int j=0; j<bodylist.size(); ++j){
                            saveLocalcacheData(bodylist.get(j));
                        }
                    }
                    else{
                        // The network gave -1 or 0, so the grid shows the rows saved by the last
                        // fetch that returned rows. arg1 becomes their count, which is 0 for an
                        // empty table.
                        message.arg1 = loadLocalcacheData();
                        handler2.sendMessage(message);
                    }
                    EnableRefresh = true;
                }
                catch(Exception e){
                    // An exception, such as an interrupted sleep, still closes the dialog through
                    // a fresh message with arg1 = 0.
                    EnableRefresh = true;
                    message = handler2.obtainMessage();
                    message.arg1 = 0;
                    handler2.sendMessage(message);
                }
            }
        }).start();

        // Fills the file cache with the dianpu gallery pictures, named by the same MD5 rule, so
        // DianpuAdapter finds them when it next builds a cell. One try block covers the whole
        // loop, so an exception ends it for the remaining entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dianpu == null || dianpu.size() == 0)
                        return;
                    File dirname = new File(filepath);
                    if (!dirname.isDirectory())
                        dirname.mkdirs();

                    for (int i = 0; i < dianpu.size(); ++i) {
                        String filename = filepath + Utils.getMD5(dianpu.get(i).get("PICURL").toString()) + ".jpg";
                        File f = new File(filename);
                        if (!f.exists()) {
                            Bitmap bitmap = imageCacheManager.downlaodImage(new URL(dianpu.get(i).get("PICURL").toString()));
                            if (bitmap != null) {
                                f.createNewFile();
                                FileOutputStream fOut = new FileOutputStream(f);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                    fOut.flush();
                                } finally {
                                    fOut.close();
                                }
                            }
                        }
                    }
                }
                catch(Exception e){}
            }
        }).start();

        // Only a QID above the stored qid (default -1) counts as new. It is saved at once, before
        // the content check, so a message with empty content is still marked as seen and never
        // shown.
        notifyHandler = new Handler() {
            public void handleMessage(Message msg) {

                int qid = settings.getInt("qid", -1);
                Map<String, String> result = (Map<String, String>) msg.obj;
                if (Integer.parseInt(result.get("QID")) > qid) {
                    qid = Integer.parseInt(result.get("QID"));
                    SharedPreferences.Editor preEditor = settings.edit();
                    preEditor.putInt("qid", qid);
                    preEditor.commit();

                    String notifytitle = result.get("QTITLE").trim();
                    String notifycontent = result.get("QCONTENT").trim();

                    if( !notifycontent.equals("") ) {
                        //如果标题为空：标题为应用名称；
                        //标题为下面的三个字段：分别为：标题、时间、内容
                        if (notifytitle.equals(""))
                            notifytitle = context.getString(R.string.app_name);
                        //创建通知
                        NotificationManager ntl = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        //定义一个notification对象的
                        Notification n = new Notification(R.drawable.ic_launcher, "您有新消息了", System.currentTimeMillis());
                        // The extras carry the message fields to ZixunItemsActivity. ADDTIME is
                        // the moment the notification is built, in yyyyMMddHHmmss form.
                        Intent intent = new Intent();
                        intent.putExtra("title","最新消息");
                        intent.putExtra("qid",result.get("QID"));
                        intent.putExtra("mokuai","");
                        intent.putExtra("QTITLE",  result.get("QTITLE"));
                        Date nowTime = new Date();
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                        String nowTimeStr=sdf.format(nowTime);
                        intent.putExtra("ADDTIME", nowTimeStr);
                        intent.putExtra("QCONTENT",  result.get("QCONTENT"));
                        intent.putExtra("QPICURL",  makestring(result.get("QPICURL")));
                        //描述点击后的行为，这里我们制定点击后启动一个Activity
                        intent.setClass(context, ZixunItemsActivity.class);
                        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
                        //赋值
                        n.setLatestEventInfo(context, notifytitle, notifycontent, activity);
                        //发送通知，id需要在这个应用程序中是唯一的
                        ntl.notify((int) System.currentTimeMillis(), n);
                    }
                }
            }
        };

        // Asks for pushed messages: at most two tries, 100 ms apart, while the response is null.
        // Only the first row of a reply with ret_code 0 is forwarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 0;
                    JsonResponse jsonResponse;
                    while ((jsonResponse = QUERY_TUISONG()) == null && ++i != 2) {
                        Thread.sleep(100);
                    }
                    if (jsonResponse!= null && Integer.parseInt(jsonResponse.getRet_code()) == 0 ) {
                        if( jsonResponse.getBodylist().size() != 0 ) {
                            Map<String, String> result = jsonResponse.getBodylist().get(0);
                            Message message = notifyHandler.obtainMessage();
                            message.obj = result;
                            notifyHandler.sendMessage(message);
                        }
                    }
                }
                catch (Exception e) {}
            }
        }).start();

        sx_button=(ImageView) findViewById(R.id.sx_button);
        sx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same load as at startup, without the seven-day purge. A tap while a load runs
                // is dropped.
                if (!EnableRefresh)
                    return;
                EnableRefresh = false;
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    EnableRefresh = false;
                    Message message;
                    try {
                        File dirname = new File(filepath);
                        if (!dirname.isDirectory())
                            dirname.mkdirs();

                        message = handler2.obtainMessage();
                        int i = 0;
                        // The same retry rule as at startup: up to three tries, only while the
                        // result is -1.
                        while ((message.arg1 = loadMoreData()) < 0 && ++i != 3)
                            Thread.sleep(700);

                        if (message.arg1> 0) {
                            for (int j = 0; j < bodylist.size(); ++j) {
                                // One failed picture leaves the others and the local cache to load.
                                try {
                                    String filename = filepath + Utils.getMD5(bodylist.get(j).get("CATPICURL").toString()) + ".jpg";
                                    File f = new File(filename);
                                    if (!f.exists()) {
                                        Bitmap bitmap = imageCacheManager.downlaodImage(new URL(bodylist.get(j).get("CATPICURL").toString()));
                                        if (bitmap != null) {
                                            f.createNewFile();
                                            FileOutputStream fOut = new FileOutputStream(f);
                                            try {
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                                fOut.flush();
                                            } finally {
                                                fOut.close();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            handler2.sendMessage(message);

                            deleteLocalcacheData();
                            for (int j = 0; j < bodylist.size(); ++j) {
                                saveLocalcacheData(bodylist.get(j));
                            }
                        }
                        else{
                            message.arg1 = loadLocalcacheData();
                            handler2.sendMessage(message);
                        }
                        EnableRefresh = true;
                    }
                    catch(Exception e){
                        EnableRefresh = true;
                        message = handler2.obtainMessage();
                        message.arg1 = 0;
                        handler2.sendMessage(message);
                    }
                    }
                }).start();
            }
        });
    }


   /**
    * Sets up the gallery and its dot row once. Both follow dianpu as it is at this call, one dot
    * per entry, or three dots when there are no entries.
    */
   private void init() {
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
       images_ga=(GuideGallery)findViewById(R.id.image_wall_gallery);
       images_ga.setImageActivity(this);
       // Without dianpu entries the gallery uses ImageAdapter with three dots. Otherwise it uses
       // one dot per entry. The first dot starts highlighted, matching pointPosition = 0.
       if (dianpu == null || dianpu.size() == 0) {
           ImageAdapter imageAdapter = new ImageAdapter(this);
           images_ga.setAdapter(imageAdapter);
       }
       else {
           images_ga.setAdapter(DianpuAdapter);
       }
       LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
       // Half-transparent black (alpha 128 of 255) behind the dots.
       pointLinear.setBackgroundColor(Color.argb(128, 0, 0, 0));
       if (dianpu == null || dianpu.size() == 0) {
           for (int i = 0; i < 3; i++) {
               ImageView pointView = new ImageView(this);
               if (i == 0) {
                   pointView.setBackgroundResource(R.drawable.feature_point_cur);
               } else {
                   pointView.setBackgroundResource(R.drawable.feature_point);
               }
               pointLinear.addView(pointView);
           }
       } else {
           for (int i = 0; i < dianpu.size(); i++) {
               ImageView pointView = new ImageView(this);
               if (i == 0) {
                   pointView.setBackgroundResource(R.drawable.feature_point_cur);
               } else {
                   pointView.setBackgroundResource(R.drawable.feature_point);
               }
               pointLinear.addView(pointView);
           }
       }

       images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if (dianpu==null || dianpu.size()==0)
                   return;
               try {
                    // position % size maps the gallery's unbounded position to an entry. Example:
                    // with 4 entries, position 9 opens entry 1. A null or empty URL opens nothing.
                    String url = dianpu.get(position % dianpu.size()).get("URL");

                   if (url!=null && !url.equals("")) {
                       Intent intent = new Intent();
                       intent.putExtra("KHSPURL", url);
                       intent.setClass(context, BrowseActivity.class);
                       context.startActivity(intent);
                   }
               }
               catch(Exception e){
               }
           }
       });
    }
    /**
     * Moves the highlight from dot pointPosition to dot cur. If either index has no child view, nothing
     * changes and pointPosition keeps its old value.
     */
    public void changePointView(int cur) {
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View view = pointLinear.getChildAt(pointPosition);
        View curView = pointLinear.getChildAt(cur);
        if (view != null && curView != null) {
            view.setBackgroundResource(R.drawable.feature_point);
            curView.setBackgroundResource(R.drawable.feature_point_cur);
            pointPosition = cur;
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the watcher thread and the gallery timer with the screen, waking a timer run that
        // waits while paused.
        isExit = true;
        autoGallery.cancel();
        synchronized (timeTask) {
            timeTask.timeCondition = true;
            timeTask.notifyAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, when the task was never paused. The watcher then sets a
        // timeCondition that is already true.
        timeFlag = false;
    }
    /**
     * Index of the highlighted dot. It starts at 0, like the first dot that init highlights.
     */
    private int pointPosition = 0;


    /**
     * Endless gallery adapter: getCount is Integer.MAX_VALUE and each position wraps with %
     * dianpu.size(). init sets it only when dianpu has entries, because an empty list would make
     * the modulo divide by zero.
     */
    private BaseAdapter DianpuAdapter = new BaseAdapter() {

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return dianpu.get(position % dianpu.size());
        }

        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
                Gallery.LayoutParams params = new Gallery.LayoutParams(
                        Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
            }

            ImageView img_content = (ImageView) convertView.findViewById(R.id.gallery_image);
            String picurl = dianpu.get(position % dianpu.size()).get("PICURL");
            try {
                String filename = filepath + Utils.getMD5(picurl) + ".jpg";

                    Bitmap bitmap = Utils.getLocalBitmap(filename);
                    if (bitmap != null) {
                        img_content.setImageBitmap(bitmap);
                    }
                    else{
                        // With no cached picture yet, the cell shows a bundled image from
                        // ImageAdapter.imgs, chosen by position modulo its length.
                        img_content.setImageResource(ImageAdapter.imgs[position % ImageAdapter.imgs.length]);
                    }
            } catch (Exception e) {
            }
            return convertView;
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Only clears the flag. The next timer run then blocks in wait until the watcher thread
        // wakes it after onResume. timeCondition is volatile, so the timer thread sees this write.
        timeTask.timeCondition = false;
    }


    /**
     * Reads the saved categories in descending CID order and turns null columns into empty
     * strings. It returns 0 without touching bodylist when dbRead is null.
     */
    public int loadLocalcacheData() {
        if (dbRead == null )
            return 0;

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        String sqltxt = "SELECT CID,NAME,CATPICURL FROM GETCATS ORDER BY CID DESC";
        Cursor result = dbRead.rawQuery(sqltxt, null);

        while (result.moveToNext()) {
            HashMap<String, String> tempdata = new HashMap<String, String>();
            tempdata.clear();
            if (result.getString(result.getColumnIndex("CID")) != null)
                tempdata.put("CID", result.getString(result.getColumnIndex("CID")));
            else
                tempdata.put("CID", "");

            if (result.getString(result.getColumnIndex("NAME")) != null)
                tempdata.put("NAME", result.getString(result.getColumnIndex("NAME")));
            else
                tempdata.put("NAME", "");

            if (result.getString(result.getColumnIndex("CATPICURL")) != null)
                tempdata.put("CATPICURL", result.getString(result.getColumnIndex("CATPICURL")));
            else
                tempdata.put("CATPICURL", "");

            rows.add(tempdata);
        }
        result.close();
        // The list changes on the UI thread, where the adapter is told at once.
        showRowsOnUiThread(bodylist, rows, true, mAdapter);
        return rows.size();
    }

    /**
     * Called only after a fetch that returned rows, just before those rows are inserted again.
     */
    public void deleteLocalcacheData(){
        try {
            String sqltxt = "delete from GETCATS";
            dbwrite.execSQL(sqltxt);
        }
        catch(Exception e){  }
    }

    /**
     * Skips null input, a null dbRead or dbwrite, and any row without a CID. NAME and CATPICURL
     * default to empty strings. The values go in as bind arguments, so quotes in names need no
     * escaping.
     */
    public void saveLocalcacheData( HashMap<String, String> tempdata ){
        if( tempdata == null || dbRead == null || dbwrite==null )
            return;
        String CID = tempdata.get("CID");
        if( CID == null )
            CID = "";
        if( "".equals(CID) )
            return;

        String NAME = tempdata.get("NAME");
        if( NAME == null )
            NAME = "";

        String CATPICURL = tempdata.get("CATPICURL");
        if( CATPICURL == null )
            CATPICURL = "";

        String sqltxt;
        try {
            sqltxt = "insert into GETCATS(CID,NAME,CATPICURL) values(?,?,?)";
            dbwrite.execSQL(sqltxt, new Object[]{CID, NAME, CATPICURL});
        }
        catch(Exception e){  }
    }


    /**
     * Turns QUERY_MOKUAI_LIST into a count: -1 for null, 0 for an empty list, otherwise the row
     * count after the rows are put on screen. The load loops retry only on -1.
     */
    public int loadMoreData(){
        ArrayList<HashMap<String, String>> curr_page_list = QUERY_MOKUAI_LIST();
        if( curr_page_list == null )    //网络连接失败
            return -1;
        else if( curr_page_list.size()==0 ) {       //网络连接成功，但没有额外数据
            return 0;
        }
        else {
            // The list changes on the UI thread, where the adapter is told at once.
            showRowsOnUiThread(bodylist, curr_page_list, true, mAdapter);
            return curr_page_list.size();
        }
    }

    /**
     * ret_code 0 gives the body rows, or a new empty list when there are none. ret_code 3 gives an
     * empty list. Any other code, a null response or an exception leaves null, the only case the
     * callers treat as a failed request.
     */
    public ArrayList<HashMap<String, String>> QUERY_MOKUAI_LIST() {
        ArrayList<HashMap<String, String>> result = null;
        try {
            HashMap<String, String> body = new HashMap<String, String>();
            JsonResponse jsonResponse = GetJsonResponse("GETCATS", body);
            if (Integer.parseInt(jsonResponse.getRet_code()) == 0) {
                if (jsonResponse.getBodylist().size() == 0) {
                    result = new ArrayList<HashMap<String, String>>();
                    result.clear();
                } else {
                    result = jsonResponse.getBodylist();
                }
            } else if (Integer.parseInt(jsonResponse.getRet_code()) == 3) {
                result = new ArrayList<HashMap<String, String>>();
                result.clear();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Any exception yields null, which makes the caller's loop try again.
     */
    private JsonResponse QUERY_TUISONG() {
        JsonResponse jsonResponse = null;
        try {
            HashMap<String, String> body = new HashMap<String, String>();
            jsonResponse = GetJsonResponse("QUERY_TUISONG", body);
        } catch (Exception e) {
        }
        return jsonResponse;
    }

    /**
     * The last target position sent by the timer task, written on the timer thread.
     */
    int galleryPosition = 0;

    /**
     * Built as a field while the activity is constructed on the main thread, so setSelection runs
     * there. Messages with what 1 carry the target position under pos.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * java.util.Timer runs its tasks on one background thread, so a run blocked while paused also
     * holds back every later run. cancel in onDestroy stops further runs.
     */
    Timer autoGallery = new Timer();

    /**
     * False while a category load runs; the refresh button checks it before starting another.
     */
    private boolean EnableRefresh = true;
    private Thread timeThread = null;
    /**
     * False from onResume until the watcher thread has woken the timer task.
     */
    public volatile boolean timeFlag = true;
    /**
     * Set in onDestroy to end the watcher loop.
     */
    private volatile boolean isExit = false;
    public ImageTimerTask timeTask = null;
    /**
     * Each run moves the gallery one position past the current selection. If timeCondition is
     * false, the run first blocks on this object's monitor.
     */
    class ImageTimerTask extends TimerTask{

        public void run() {
            // while paused, block until the watcher thread sets timeCondition and wakes us
            synchronized(this){
                while( !timeCondition ){
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status and loops again, so only timeCondition ends
                        // the wait.
                        Thread.interrupted();
                    }
                }
            }

            // The catch keeps an exception from leaving run, which would stop the Timer and all
            // later runs.
            try {
                // The selection plus one. Under DianpuAdapter's endless count this never reaches
                // an end, and each position wraps to an entry. Example: selection 7 with 3 entries
                // sends 8, which shows entry 2.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);
            }catch(Exception e){}
        }

        /**
         * Starts true so the gallery advances from the first run; onPause sets it to false.
         */
        public volatile boolean timeCondition = true;
    }


    /**
     * Directory of the picture cache used by the grid, the gallery and both download loops. It is
     * built from basedir when the activity object is created.
     */
    String filepath = basedir+"/appdata/dianpupic/";
}
