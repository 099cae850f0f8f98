/*
 * Shows a grid of product rows fetched page by page from the server with the KH_JINGPIN request,
 * and mirrors the first page into a local table of the same name, which stands in when the startup
 * or refresh load fails. Background threads run each fetch with up to three attempts and report
 * the row count to handler2 on the UI thread. handler2 closes the progress dialog, refreshes the
 * grid and marks the list finished when a page comes back short. The UI and those threads share
 * curr_page, EnableRefresh and isEndRun: EnableRefresh keeps a second load from starting while one
 * runs, and curr_page must be set back to 1 for a load to start over from the first page. Startup
 * also starts an ad ticker and a shop-list fetch, and runs a version check with an update dialog
 * when check_soft_version is set; tapping a cell opens TupianItemsActivity with that row's fields.
 */
package com.qf365.JujinShip00073;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.quhb.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TupianActivity extends BaseActivity {

    /**
     * Next page to request from the server; loadMoreData advances it after each non-empty page and
     * the refresh button sets it back to 1, so it equals 2 just after page 1 has arrived.
     */
    private int curr_page=1;
    /**
     * A load that returns exactly this many rows keeps paging open; any other count makes handler2
     * set isEndRun.
     */
    private int pagesize=20; //分页加载，每页的数据量
    /**
     * Starts true and follows onPause and onResume; the ad thread posts a tick only while it is
     * false.
     */
    private boolean isPaused = true;

    public Handler mHandler = new Handler();

    private GridView gridView;
    private ArrayList<HashMap<String, String>> bodylist;

    private BaseAdapter mAdapter;

    /**
     * Cleared while a load thread runs and set again when it ends, even after an exception, so
     * scroll loads and refresh taps cannot start a second load alongside it.
     */
    private boolean EnableRefresh=true;
    /**
     * Lets the scroll listener ignore its first callback, which can arrive before any rows are
     * loaded.
     */
    private boolean isFirstRun=true;
    /**
     * Set by handler2 once a load returns a count other than pagesize; while it is set, reaching
     * the bottom of the grid fetches nothing until the refresh button clears it.
     */
    private boolean isEndRun=false;

    /**
     * Assigned in onCreate before the first load thread starts; every load thread obtains its
     * message from it, so it must exist before any of them run.
     */
    private Handler handler2;
    private Handler handler_ad;

    public ImageView sx_button;


    /**
     * Calls SaveLog with code "1" and then SHOWAPPSTORE on a new thread so neither blocks
     * onCreate; it runs only from the check_soft_version block.
     */
    private void func_savelog()
    {
        Thread readdata=new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SaveLog("1", "");

                SHOWAPPSTORE();
            }
        });
        readdata.start();
    }

    /**
     * Download address of a newer build, written by updateHandler and read again when the confirm
     * button is pressed.
     */
    private String updateurl="";
    /**
     * Sends the installed versionName with QTYPE "A" as an UPDATE_VERSION request on a new thread;
     * updateHandler gets a message only when the reply code is 0 and the first body row holds
     * QURL.
     */
    private void update_version()
    {
        Thread readdata=new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PackageManager manager = TupianActivity.this.context.getPackageManager();
                PackageInfo info = null;
                try
                {
                    info = manager.getPackageInfo(TupianActivity.this.context.getPackageName(), 0);
                } catch (Exception e)
                {
                    // Without package info there is no version to send, so the check ends
                    // silently.
                    return;
                }

                String version = info.versionName;
                Message message = updateHandler.obtainMessage();

                try
                {

                    HashMap<String, String> body = new HashMap<String, String>();
                    body.put("VERSION", version);
                    body.put("QTYPE", "A");

                    JsonResponse jsonResponse= GetJsonResponse("UPDATE_VERSION", body);

                    // A non-numeric code throws and the catch below turns it into -1. Codes other
                    // than 0 and 4 collapse to -1, so 2 becomes -1 and 4 stays 4, though only 0 is
                    // passed on.
                    message.arg1 = Integer.parseInt(jsonResponse.getRet_code());
                    if (message.arg1 != 0 && message.arg1 != 4) {
                        message.arg1 = -1;
                    }

                    if (message.arg1 == 0)
                    {
                        // An empty body list throws here, and the catch turns the result into -1,
                        // so no dialog appears.
                        HashMap<String, String> tempdata = jsonResponse.getBodylist().get(0);
                        message.obj = tempdata.get("QURL");

                        if (message.obj == null) {
                            message.arg1 = -1;
                        }
                    } else {
                        message.obj = null;
                    }

                } catch (Exception e)
                {
                    message.arg1 = -1;
                    message.obj = null;
                }

                // Failures and code 4 end here without any message, so the user sees nothing.
                if (message.arg1 == 0) {
                    updateHandler.sendMessage(message);
                }
            }
        });
        readdata.start();
    }


    /**
     * Created with the activity on the UI thread, so it can build and show the dialog for the
     * result that update_version's thread produces.
     */
    private Handler updateHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1==0)
            {
                updateurl=(String)msg.obj;
                if (updateurl!=null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(new StringBuilder().append(getString(R.string.app_name)).append("有新版本更新，修复了程序错误，提供更加完善的用户体验，现在开始下载更新？").toString());
                    builder.setTitle("软件更新");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // An empty address just closes the dialog without opening anything.
                            if (updateurl!=null && !updateurl.equals("")) {
                                Intent intent = new Intent();
                                Uri content_url = Uri.parse(updateurl);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }
    };


    protected void onPause()
    {
        isPaused = true;
        super.onPause();
    }

    protected void onResume()
    {
        isPaused = false;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key is reported as handled, so this screen gives no key its default handling. Only
        // the first back press of a hold (repeat count 0) opens the exit dialog, and the screen
        // closes only from that dialog's confirm button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0)
        {
            exitdialog();
        }
        return true;
    }

    protected void exitdialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要退出程序吗?");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Logs code "2" before finish, so it is recorded only when the user confirms
                // leaving.
                SaveLog("2", "");

                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {

        // Stops the sharing SDK before the base class handles destruction.
        AbstractWeibo.stopSDK(this);

        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tupian);

        // The dialogs, toasts and intents below use context, so it must be set before any of them
        // run.
        this.context = TupianActivity.this;
        res = getResources();

        SetBottomButton();

        enablefinish=true;



        // Holds the grid's rows as string maps; the adapter reads it directly, and loads change it
        // only through showRowsOnUiThread.
        bodylist=new ArrayList<HashMap<String,String>>();

        // Reads bodylist on every call, so getCount matches whatever the list holds at that
        // moment; a row's id is its position.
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

                // Inflates a new cell only when the grid offers no recycled one.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tupian_list_item, null);
                }

                final TextView title = (TextView) convertView.findViewById(R.id.jinxuan_title);
                final TextView jiage = (TextView) convertView.findViewById(R.id.jinxuan_jiage);
                final TextView jiage_original = (TextView) convertView.findViewById(R.id.jinxuan_jiage_original);

                final ImageView img_content=(ImageView)convertView.findViewById(R.id.img_content);

                Map<String, String> curr_record = bodylist.get(position);

                // Asks for the larger picture by rewriting the size in the small image address, so
                // "x_120x120.jpg" becomes "x_200x200.jpg"; an address without "120x120" is used
                // unchanged. A row without PICURL_S throws here, and cache rows avoid that by
                // holding an empty string.
                final String picurl = curr_record.get("PICURL_S").toString().replace("120x120","200x200");
                // Views are recycled, so the placeholder is set first. Otherwise the previous
                // item's picture stays until the new download finishes. The tag is the cell's own
                // address, so a download that ends after the cell was reused is dropped.
                img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrtz));
                img_content.setTag(picurl);
                title.setText(curr_record.get("TITLE"));
                // Drops the currency word from the price, so "39.9元" shows as "39.9".
                jiage.setText(curr_record.get("DANJIA").toString().replace("元",""));
                // Cache rows never carry ORIGINALPRICE, so cached cells always take the empty
                // branch; a value such as "59元" shows as "¥59" with a strike line.
                if (curr_record.get("ORIGINALPRICE")!=null && !"".equals(curr_record.get("ORIGINALPRICE").toString())){
                    jiage_original.getPaint().setStrikeThruText(true);//原价文字加删除线
                    jiage_original.setText("¥"+curr_record.get("ORIGINALPRICE").toString().replace("元",""));
                } else {
                    jiage_original.setText("");
                }
                //图片缓存器加载图片


                AsyncTask<String, Void, Bitmap> dTask = new AsyncTask<String, Void, Bitmap>() {

                    // Fetches through imageCacheManager off the UI thread; a malformed address
                    // leaves the bitmap null, and the placeholder stays.
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        //网络请求
                        Bitmap bitmap = null;
                        try {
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
                        // A null bitmap or any error while setting it also leaves the placeholder
                        // in place.
                        if (result != null && img_content != null && picurl.equals(img_content.getTag())) {
                            try {
                                img_content.setImageBitmap(result);
                            } catch (Exception ex) {
                            }
                        }
                        super.onPostExecute(result);
                    }
                };
                // A new task starts on every getView call, including repeated calls for a cell
                // already on screen, so scrolling back asks the cache manager for the picture
                // again.
                dTask.execute(picurl);

                return convertView;
            }
        };

        gridView = (GridView) findViewById(R.id.product_grid);
        gridView.setAdapter(mAdapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState)
            {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                if (isFirstRun)
                {
                    isFirstRun = false;
                }
                else
                {
                    // True when the last row is on screen; for example first 12, visible 8 and
                    // total 20 sum to 20 and start loading the next page.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount)
                    {
                        if (EnableRefresh && !isEndRun)
                        {
                            // Cleared here on the UI thread before the thread starts, so the
                            // further onScroll calls that keep arriving at the bottom do not start
                            // a second load.
                            EnableRefresh = false;

                            progressDialog.show();

                            Thread readdata = new Thread(new Runnable() {
                                public void run() {
                                    try {

                                        Message message = handler2.obtainMessage();

                                        // Up to three attempts. A -1 on either of the first two
                                        // sleeps 700 ms and tries again, and the first result of 0
                                        // or more stops the loop. Two failures followed by 20 rows
                                        // give arg1 20 after 1400 ms; three failures leave -1
                                        // without a third sleep.
                                        for (int i = 0; i < 3; i++)
                                        {
                                            message.arg1 = loadMoreData();
                                            if (message.arg1 < 0 && i < 2)
                                            {
                                                Thread.sleep(700);
                                            }
                                            else
                                            {
                                                break;
                                            }
                                        }

                                        // Unlike the startup load, a failed scroll load has no
                                        // cache fallback; handler2 shows the toast for -1.
                                        handler2.sendMessage(message);
                                        if (message.arg1 > 0) {
                                            // curr_page is 2 only when this load fetched page 1,
                                            // as after a cache of exactly 20 rows, so the cache is
                                            // rewritten only with a first page and never with
                                            // later pages.
                                            if (curr_page == 2) {
                                                deleteLocalcacheData();

                                                for (int i = 0; i < bodylist.size(); i++) {
                                                    saveLocalcacheData(bodylist.get(i));
                                                }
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
            }
        });

        // Receives the row count from every load thread, whether it comes from loadMoreData or
        // from the cache fallback, and is the only place that sets isEndRun.
        handler2 = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                // Closes the dialog shown before each load, whatever the result.
                progressDialog.cancel();

                // -1 means every attempt failed. Any non-zero count refreshes the grid once more;
                // bodylist itself was changed on the UI thread, which told the adapter then.
                if (msg.arg1 == -1)
                {
                    Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    if (msg.arg1 != 0) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // A full page of 20 keeps paging open; 13 rows, 0 rows or a cache count other
                    // than 20 mark the end. A -1 is handled above and never sets it.
                    if (msg.arg1 != pagesize)
                    {
                        isEndRun = true;
                    }
                }

            }
        };

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An index outside bodylist throws, and the click is ignored, as it is for a null
                // row.
                Map<String, String> curr_data=null;
                try
                {
                    curr_data = bodylist.get(position);
                    if (curr_data==null)
                    {
                        return;
                    }
                }
                catch (Exception ex)
                {
                    return;
                }

                Intent intent=new Intent();

                // The extras copy the row's fields. DWZURL and KHSPURL are read from the keys
                // ending in "_M", or from the plain keys that rows from the local cache hold.
                intent.putExtra("NUM_IID",curr_data.get("NUM_IID"));
                intent.putExtra("TITLE",curr_data.get("TITLE"));
                intent.putExtra("PICURL_M",curr_data.get("PICURL_M"));
                intent.putExtra("PICURL_S",curr_data.get("PICURL_S"));
                intent.putExtra("DIANPU_NICK", curr_data.get("DIANPU_NICK"));


                intent.putExtra("DANJIA",curr_data.get("DANJIA"));
                intent.putExtra("ORIGINALPRICE",curr_data.get("ORIGINALPRICE"));
                intent.putExtra("ZHEKOU",curr_data.get("ZHEKOU"));

                intent.putExtra("ADDTIME",curr_data.get("ADDTIME"));

                intent.putExtra("DWZURL",curr_data.get("DWZURL_M")!=null ? curr_data.get("DWZURL_M") : curr_data.get("DWZURL"));
                intent.putExtra("KHSPURL",curr_data.get("KHSPURL_M")!=null ? curr_data.get("KHSPURL_M") : curr_data.get("KHSPURL"));


                // Extras that the row lacks, such as ORIGINALPRICE for cache rows, go in as null.
                intent.setClass(context, TupianItemsActivity.class);
                context.startActivity(intent);

            }
        });


        // Shown before the thread starts; handler2 cancels it when the count arrives.
        progressDialog.show();

        Thread readdata = new Thread(new Runnable() {
            public void run() {
                try
                {

                    // Blocks scroll loads and refresh taps until this first load and its cache
                    // work end.
                    EnableRefresh = false;

                    Message message = handler2.obtainMessage();

                    for (int i = 0; i < 3; i++)
                    {
                        message.arg1 = loadMoreData();
                        if (message.arg1 < 0 && i < 2)
                        {
                            Thread.sleep(700);
                        }
                        else
                        {
                            break;
                        }
                    }

                    // A result of 0 or -1 from the server falls back to the cache.
                    // loadLocalcacheData returns 0 or more, so the toast never shows on this path,
                    // and a missing or empty cache sends 0, which ends paging.
                    if(message.arg1 <= 0)
                    {
                        message.arg1 = loadLocalcacheData();
                        handler2.sendMessage(message);
                    }
                    else
                    {
                        // The count is sent before the cache is rewritten, so the grid updates
                        // without waiting for the database; then the whole table is replaced by
                        // the rows now in bodylist.
                        handler2.sendMessage(message);

                        deleteLocalcacheData();

                        for (int i = 0; i < bodylist.size(); i++)
                        {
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


        // Runs ShowAD on the UI thread for each tick the ad thread posts.
        handler_ad = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                ShowAD();
            }
        };

        Thread showadthread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An already loaded guanggao is reused; a null or empty result ends the thread
                    // without showing any ads.
                    if (guanggao == null) {
                        guanggao = GETGUANGGAO();
                    }

                    if (guanggao == null || guanggao.size() == 0) {
                        return;
                    } else {
                        // ShowAD is posted every ad_interval seconds until enable_ad goes false or
                        // the screen is closed. While paused the tick is skipped, but the sleep
                        // still runs.
                        while (enable_ad && !isFinishing()) {
                            if (!isPaused) {
                                Message message = handler_ad.obtainMessage();
                                handler_ad.sendMessage(message);
                            }
                            // ad_interval is in seconds, so a value of 5 waits 5000 ms between
                            // ticks.
                            Thread.sleep(ad_interval * 1000);
                        }
                    }
                }
                catch (Exception ex)
                {
                }

            }
        });
        showadthread.setDaemon(true);
        showadthread.start();


        Thread readdata2 = new Thread(new Runnable() {
            public void run() {
                try {
                    // Fills dianpu off the UI thread if it is still null; any failure leaves it
                    // null.
                    if (dianpu == null) {
                        dianpu = GETDIANPU();
                    }
                } catch (Exception ex) {
                }
            }
        });
        readdata2.start();


        sx_button=(ImageView)findViewById(R.id.sx_button);
        sx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // This runs the same load-with-cache-fallback sequence as startup, from page 1. A
                // tap while a load runs is dropped.
                if (!EnableRefresh)
                {
                    return;
                }
                EnableRefresh = false;
                // Page 1 again so the load starts over from the top, and isEndRun is cleared so
                // scroll paging works again after the refresh.
                curr_page = 1;
                isEndRun = false;
                progressDialog.show();

                Thread readdata = new Thread(new Runnable()
                {
                    public void run() {
                        try
                        {

                            EnableRefresh = false;

                            Message message = handler2.obtainMessage();

                            for (int i = 0; i < 3; i++) {
                                message.arg1 = loadMoreData();
                                if (message.arg1 < 0 && i < 2) {
                                    Thread.sleep(700);
                                } else {
                                    break;
                                }
                            }

                            if (message.arg1 <= 0) {
                                message.arg1 = loadLocalcacheData();
                                handler2.sendMessage(message);
                            } else {
                                handler2.sendMessage(message);

                                deleteLocalcacheData();

                                for (int i = 0; i < bodylist.size(); i++) {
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


        // check_soft_version is cleared after the version check and the log call, so a later
        // onCreate that sees the same flag skips both.
        if (check_soft_version)
        {
            update_version();

            func_savelog();

            check_soft_version=false;
        }

        // Statistics start only when the cnzzid string resource is not blank.
        if (!getString(R.string.cnzzid).trim().equals("")) {
            MobileProbe.startStatistic(this, getString(R.string.cnzzid), "cnzz");
        }
    }


    //----------------------------本地缓存数据----------------------------------
    public int loadLocalcacheData()
    {
        // Without a readable database there is nothing to show; the list is left as it is, and 0
        // goes to handler2, which ends paging.
        if (dbRead==null)
        {
            return 0;
        }

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        // Newest rows come first by ADDTIME; ORIGINALPRICE is not a column, so cached rows never
        // show an original price.
        String sqltxt = "SELECT NUM_IID,TITLE,PICURL_M,PICURL_S,DWZURL,DIANPU_NICK,DANJIA,ZHEKOU,ADDTIME,KHSPURL FROM KH_JINGPIN ORDER BY ADDTIME DESC";

        Cursor result=dbRead.rawQuery(sqltxt, null);

        while (result.moveToNext())
        {
            HashMap<String, String> tempdata=new HashMap<String, String>();
            tempdata.clear();

            // Each null column becomes an empty string, so getView can call toString on PICURL_S
            // and DANJIA. ADDTIME gets a fixed default string instead, the same one
            // saveLocalcacheData writes.
            if (result.getString(result.getColumnIndex("NUM_IID"))!=null) {
                tempdata.put("NUM_IID", result.getString(result.getColumnIndex("NUM_IID")));
            }
            else
            {
                tempdata.put("NUM_IID","");
            }

            if (result.getString(result.getColumnIndex("TITLE"))!=null) {
                tempdata.put("TITLE", result.getString(result.getColumnIndex("TITLE")));
            }
            else
            {
                tempdata.put("TITLE","");
            }

            if (result.getString(result.getColumnIndex("PICURL_M"))!=null) {
                tempdata.put("PICURL_M", result.getString(result.getColumnIndex("PICURL_M")));
            }
            else
            {
                tempdata.put("PICURL_M","");
            }

            if (result.getString(result.getColumnIndex("PICURL_S"))!=null) {
                tempdata.put("PICURL_S", result.getString(result.getColumnIndex("PICURL_S")));
            }
            else
            {
                tempdata.put("PICURL_S","");
            }

            if (result.getString(result.getColumnIndex("DWZURL"))!=null) {
                tempdata.put("DWZURL", result.getString(result.getColumnIndex("DWZURL")));
            }
            else
            {
                tempdata.put("DWZURL","");
            }

            if (result.getString(result.getColumnIndex("DANJIA"))!=null) {
                tempdata.put("DANJIA", result.getString(result.getColumnIndex("DANJIA")));
            }
            else
            {
                tempdata.put("DANJIA","");
            }

            if (result.getString(result.getColumnIndex("ZHEKOU"))!=null) {
                tempdata.put("ZHEKOU", result.getString(result.getColumnIndex("ZHEKOU")));
            }
            else
            {
                tempdata.put("ZHEKOU","");
            }

            if (result.getString(result.getColumnIndex("ADDTIME"))!=null) {
                tempdata.put("ADDTIME", result.getString(result.getColumnIndex("ADDTIME")));
            }
            else
            {
                tempdata.put("ADDTIME","20130605155204");
            }

            if (result.getString(result.getColumnIndex("DIANPU_NICK"))!=null) {
                tempdata.put("DIANPU_NICK", result.getString(result.getColumnIndex("DIANPU_NICK")));
            }
            else
            {
                tempdata.put("DIANPU_NICK","");
            }

            if (result.getString(result.getColumnIndex("KHSPURL"))!=null) {
                tempdata.put("KHSPURL", result.getString(result.getColumnIndex("KHSPURL")));
            }
            else
            {
                tempdata.put("KHSPURL","");
            }

            rows.add(tempdata);
        }
        result.close();

        // The list changes on the UI thread, where the adapter is told at once.
        showRowsOnUiThread(bodylist, rows, true, mAdapter);
        // The count goes to handler2 as arg1: 35 rows differs from pagesize and ends paging, while
        // exactly 20 leaves it open.
        return rows.size();
    }

    /**
     * Empties the whole cache table; a failure is ignored, and the inserts that follow still run.
     */
    public void deleteLocalcacheData()
    {
        try
        {
            String sqltxt = "delete from KH_JINGPIN";

            dbwrite.execSQL(sqltxt);

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Writes one row with bound parameters. A null map, a missing database handle or an empty
     * NUM_IID writes nothing, and an insert error is ignored.
     */
    public void saveLocalcacheData(HashMap<String, String> tempdata)
    {
        if (tempdata==null || dbRead==null || dbwrite==null)
        {
            return;
        }

        String NUM_IID=tempdata.get("NUM_IID");
        if (NUM_IID==null) {NUM_IID="";}
        if ("".equals(NUM_IID)){return;}

        String TITLE=tempdata.get("TITLE");
        if (TITLE==null) {TITLE="";}

        String PICURL_M=tempdata.get("PICURL_M");
        if (PICURL_M==null) {PICURL_M="";}

        String PICURL_S=tempdata.get("PICURL_S");
        if (PICURL_S==null) {PICURL_S="";}

        // Only the plain DWZURL and KHSPURL keys are read, so a row that holds only the _M keys
        // stores empty strings in those columns.
        String DWZURL=tempdata.get("DWZURL");
        if (DWZURL==null) {DWZURL="";}

        String DIANPU_NICK=tempdata.get("DIANPU_NICK");
        if (DIANPU_NICK==null) {DIANPU_NICK="";}

        String DANJIA=tempdata.get("DANJIA");
        if (DANJIA==null) {DANJIA="";}

        String ZHEKOU=tempdata.get("ZHEKOU");
        if (ZHEKOU==null) {ZHEKOU="";}

        String ADDTIME=tempdata.get("ADDTIME");
        if (ADDTIME==null) {ADDTIME="20130605155204";}

        String KHSPURL=tempdata.get("KHSPURL");
        if (KHSPURL==null) {KHSPURL="";}

        try
        {
            String sqltxt = "insert into KH_JINGPIN(NUM_IID,TITLE,PICURL_M,PICURL_S,DWZURL,DIANPU_NICK,DANJIA,ZHEKOU,ADDTIME,KHSPURL) values(?,?,?,?,?,?,?,?,?,?)";

            dbwrite.execSQL(sqltxt, new Object[]{NUM_IID, TITLE, PICURL_M, PICURL_S, DWZURL, DIANPU_NICK, DANJIA, ZHEKOU, ADDTIME, KHSPURL});
        }
        catch (Exception ex)
        {
        }
    }


    //----------------------------本地缓存数据----------------------------------



    public int loadMoreData()
    {
        // Returns -1 when the request fails, 0 when the server has no more rows, and otherwise the
        // row count. Only a non-empty page advances curr_page, so the next call asks for a failed
        // or empty page again.
        ArrayList<HashMap<String,String>> curr_page_list=QUERY_MOKUAI_LIST(curr_page,pagesize);

        if (curr_page_list==null)				//请求失败，无数据返回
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

            // Advanced only after the rows are handed over, so page 1 with 20 rows leaves
            // curr_page at 2 for the next call.
            curr_page++;
            return curr_page_list.size();
        }
    }

    /**
     * Sends PAGE and PAGESIZE as a KH_JINGPIN request. Code 0 gives the body list and code 3 an
     * empty list; any other code, a non-numeric code or an exception gives null.
     */
    public ArrayList<HashMap<String,String>> QUERY_MOKUAI_LIST(int page,int pagesize)
    {
        ArrayList<HashMap<String,String>> result = null;

        try
        {
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("PAGE", String.valueOf(page));
            body.put("PAGESIZE", String.valueOf(pagesize));

            JsonResponse jsonResponse= GetJsonResponse("KH_JINGPIN", body);

            if (Integer.parseInt(jsonResponse.getRet_code()) == 0)
            {
                // An empty body becomes a fresh empty list, so callers can tell no rows (size 0)
                // from failure (null).
                if (jsonResponse.getBodylist().size()==0)
                {
                    result=new ArrayList<HashMap<String,String>>();
                    result.clear();
                }
                else
                {
                    result=jsonResponse.getBodylist();
                }
            }
            else if (Integer.parseInt(jsonResponse.getRet_code()) == 3)
            {
                result=new ArrayList<HashMap<String,String>>();
                result.clear();
            }

        }
        catch(Exception e){
            result=null;
        }
        return result;
    }
}
