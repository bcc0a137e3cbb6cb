/*
 * Runs the app's splash screen: it shows a Baidu splash ad while it prepares local data and checks
 * the server, then leaves for the next screen. onCreate seeds default progress on first run,
 * copies five word databases, applies a progress backup from external storage and, on a new day,
 * runs a progress check on a thread pool. Two flags decide when to leave: ok (local work finished)
 * and ok2 (news/update check or user action finished); showrunnable polls every second and calls
 * finish() only when both are true. Network work runs on the pool: isnetok probes the server, the
 * first focus gain then runs checknews, which always ends in checkUpdate, which posts its result
 * to handler on the main thread. The overridden finish() chooses the welcome, center or snake
 * screen from stored preferences.
 */
package com.qualazo.once;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.game.snake.SnakeMainActivity;
import com.qualazo.my_views.FristDialog;
import com.qualazo.my_views.UpdateDialog;
import com.qualazo.once.tw.R;
import com.qualazo.service.DownLoadApkService;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.LearnProgressCheck;
import com.qualazo.tool.MakeFile;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.tool.WriteToSD;
import com.qualazo.yixing.NotchScreenManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSplashActivity extends Activity{
    protected static final String TAG = "SplashActivity";
    /**
     * Codes for handler. checkUpdate leaves what at ENTER_HOME (0) when no update is needed, and
     * handler has no case for 0, so that message does nothing. Codes 10 and 11 have no constant
     * here and nothing in this class sends them; both dialogs are given this handler.
     */
    protected static final int SHOW_UPDATE_DIALOG = 1;
    protected static final int URL_ERROR = 2;
    protected static final int NETWORK_ERROR = 3;
    protected static final int JSON_ERROR = 4;
    protected static final int ENTER_HOME = 0;
    /**
     * Version text shown in the update dialog, built in checkUpdate as "0." + version + ".0"; for
     * a server version of 26 it is "0.26.0".
     */
    private String info;
    private String version;
    private String description;
    /**
     * Download address read from update.xml; bt_start_service hands it to DownLoadApkService.
     */
    private String apkurl;
    private String image;
    private String news;
    private String box;
    private String size;
    private String infourl;
    /**
     * Bottom text view that acts as the skip button. Its tag is a small state value: 0 lets the
     * click listeners skip, 1 is set while a dialog is up or loading, 3 after a download starts.
     * The listeners act only on tag 0.
     */
    TextView ijump;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
   SharedPreferencesUtils appconfig;


    ExecutorService cachedThreadPool;
    String datename;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /** 广告参数 */
    int logoshowtime = 1;
    String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID";
    /**
     * ok becomes true when local startup work is done, ok2 when the network path, a dialog or a
     * user click has finished. showrunnable leaves the screen only when both are true.
     */
    Boolean ok = false;
    Boolean ok2 = false;
    /**
     * Set to 1 when the first-run dialog is dismissed, so a later focus gain does not show it
     * again.
     */
    int fristhasshowed = 0;
    int screenWidth;
    /**
     * Lets the news check start only once per activity, even though window focus can be gained
     * many times.
     */
    Boolean ischeck = true;
    SharedPreferences sharedPreferences_picset;
    SharedPreferences sharedPreferences_news;
    SharedPreferences.Editor snakeeditor;
    /**
     * Created while the activity is built on the main thread, so pool threads can post here and
     * the UI work runs on the main thread.
     */
    private   Handler handler= new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The update dialog stays up with tag 1, which disables the skip button. Its
                // dismiss listener then sets ok2 unless a download was started.
                case SHOW_UPDATE_DIALOG://显示更新对话框
                    ijump.setText("应用更新    敬请升级");
                    ijump.setTag(1);
                    updatedialog.showAtLocation(ijump, Gravity.CENTER, 0, 0);
                    updatedialog.setinfo(info);
                    break;
                case URL_ERROR://URL相关错误
                    Toast.makeText(RSplashActivity.this, "URL错误", Toast.LENGTH_SHORT).show();
                    break;
                // A network failure is silent; checkUpdate has already set ok2 on that path.
                case NETWORK_ERROR://网络错误
                    break;
                case JSON_ERROR://JSON解析出错
                    Toast.makeText(RSplashActivity.this, "JSON错误", Toast.LENGTH_SHORT).show();
                    break;
                // Download chosen: tag 3 keeps the skip button disabled and the update dialog's
                // dismiss listener from acting, and ok2 lets the poll finish while the service
                // downloads apkurl.
                case 10:
                    ijump.setTag(3);
                    ok2 =true;
                    bt_start_service();
                    break;
                    // Upgrade cancelled: the splash may leave as soon as ok is also true.
                    case 11:
                        ok2 = true;
                    Toast.makeText(RSplashActivity.this, "升级进程取消", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * Set to 1 only when the reachability probe got HTTP 200. If the probe has not finished by the
     * first focus gain, it is still 0 and the news and update checks are skipped for this launch.
     */
    int netok = 0;
    Handler showhandler = new Handler();
    /**
     * Poll loop for leaving the screen. logoshowtime starts at 1, so the first run drops it to 0
     * and goes straight to the ok/ok2 test. From then on it reposts itself every 1000 ms until
     * both flags are true, then calls finish().
     */
    Runnable showrunnable = new Runnable() {
        @Override
        public void run() {
            logoshowtime--;
            if (logoshowtime > 0){
                showhandler.postDelayed(this, 1000);
            }else{
                if (ok && ok2) {
                    finish();
                } else {
                    showhandler.postDelayed(this, 1000);
                }
            }
        }
    };
    FristDialog fristdialog;
    UpdateDialog updatedialog;
    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();

    /**
     * Asks for both storage permissions when write access is missing. The request is not awaited:
     * onCreate goes on at once and the answer, with request code 1, is not handled in this class.
     */
    public static void verifyStoragePermissions(Activity activity) {

        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, home, call, star and sym return false without calling super, so Activity's own
        // handling of them does not run from here. Volume, power and all other keys go to super as
        // usual.
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
                return false;
            case KeyEvent.KEYCODE_BACK:

                return false;//如果返回false,系统会默认调用以下
                //如果返回true,则会认为你已经处理了
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_CALL:

                return false;

            case KeyEvent.KEYCODE_STAR:

                return false;
            case KeyEvent.KEYCODE_SYM:

                return false;
            case KeyEvent.KEYCODE_POWER:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Intent LockService = new Intent(this, StartLockService.class);
            LockService.setAction("android.intent.action.BOOT_COMPLETED");
            Intent DisableService = new Intent(this, InnerService.class);
            stopService(LockService);
            stopService(DisableService);

            if((Integer) SharedPreferencesUtils.get(this, "is_lock",0) == 1){
                startService(LockService);
                startService(DisableService);
            }
            // After the first run, the news check runs once if the probe succeeded. Otherwise the
            // network step counts as done so that the poll is not held up.
            if (((Integer) SharedPreferencesUtils.get(this, "frist_start", 0) != 0) && ischeck) {

                if (netok == 1) {
                    checknews();
                } else {
                    ok2 = true;
                }
                ischeck = false;
            }

            // First run: shows the first-use dialog over the skip button. Its dismissal sets ok2
            // and tag 1.
            if (((Integer) SharedPreferencesUtils.get(this, "frist_start", 0) == 0) &&
                    (fristhasshowed == 0)
                    ) {

                fristdialog.showAtLocation(ijump, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Starts the download service with apkurl under the extra "download_url". Handler case 10
     * calls it after checkUpdate has filled apkurl.
     */
    public void bt_start_service() {

        Intent intent=new Intent(RSplashActivity.this,DownLoadApkService.class);
        intent.putExtra("download_url",apkurl);
        startService(intent);
    }

    //通过线程池执行
    public void isnetok(){
        // Reachability probe on the pool: only the response code of news.xml is checked, with a
        // 500 ms connect timeout, and the result is left in netok.
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                String oldnews = sharedPreferences_news.getString("news", "0");
                String oldbox = sharedPreferences_news.getString("box", "0");
                int code;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(getResources().getString(R.string.net_address)+"news/news.xml");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(500);
                    code = conn.getResponseCode();
                    if (code == 200) {
                        netok = 1;
                    }
                } catch (MalformedURLException e) {
                    netok = 0;
                    e.printStackTrace();
                } catch (IOException e) {
                    netok = 0;
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }
    /**
     * Reads news.xml on the pool and picks out the text of the news, box, image and infourl tags
     * into fields. Every path, including each exception, ends in checkUpdate, so the update step,
     * and with it ok2, always follows.
     */
    private void checknews() {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                int code;
                HttpURLConnection conn = null;
                String oldnews = sharedPreferences_news.getString("news", "0");
                String oldbox = sharedPreferences_news.getString("box", "0");
                try {
                    URL url = new URL(getResources().getString(R.string.net_address) + "news/news.xml");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(500);
                    code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        Log.i(TAG, "联网成功 ");
                        XmlPullParser pullparser = Xml.newPullParser();
                        pullparser.setInput(is, "UTF-8");

                        int eventcode = pullparser.getEventType();
                        while (eventcode != XmlPullParser.END_DOCUMENT) {
                            switch (eventcode) {
                                case XmlPullParser.START_TAG:
                                    if ("news".equals(pullparser.getName())) {
                                        news = pullparser.nextText();
                                    } else if ("box".equals(pullparser.getName())) {
                                        box = pullparser.nextText();
                                    } else if ("image".equals(pullparser.getName())) {
                                        image = pullparser.nextText();
                                    } else if ("infourl".equals(pullparser.getName())) {
                                        infourl = pullparser.nextText();
                                    }
                                    break;
                            }
                            eventcode = pullparser.next();
                        }
                        // No news tag in the reply means nothing to store, so it goes straight to
                        // the update check.
                        if (news == null) {
                            checkUpdate();
                        } else {
                            // A changed box value is stored together with its image and infourl,
                            // and reedbox is reset to 0 so the new box counts as unread. This is
                            // skipped on first run.
                            if(!box.equals(oldbox)){
                                if((Integer) SharedPreferencesUtils.get(RSplashActivity.this, "frist_start", 0) != 0){
                                    editor.putString("box", box).commit();
                                    editor.putString("image", image).commit();
                                    editor.putString("infourl", infourl).commit();
                                    editor.putInt("reedbox", 0).commit();
                                }
                            }
                            // Same for news: a changed value is stored and reed reset to 0 unless
                            // this is the first run. All three branches reach checkUpdate.
                            if(!news.equals(oldnews)){
                                if((Integer) SharedPreferencesUtils.get(RSplashActivity.this, "frist_start", 0) != 0){
                                    editor.putString("news", news).commit();
                                    editor.putInt("reed", 0).commit();
                                    checkUpdate();
                                }else{checkUpdate();}
                            }else{checkUpdate();}
                        }
                    }else {
                        checkUpdate();
                    }
                } catch (MalformedURLException e) {
                    checkUpdate();
                    e.printStackTrace();
                } catch (IOException e) {
                    checkUpdate();
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    checkUpdate();
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }
    /**
     * Editor for the "to" preferences. It is created in onCreate before checknews can run, and
     * checknews writes through it.
     */
    SharedPreferences.Editor editor;
    /**
     * 检查是否有新版本
     */
    private void checkUpdate() {
        // Reads update.xml on the pool and compares its version with the installed versionCode.
        // For installed 25: server "26" shows the dialog, while "25" or "24" sets ok2 and leaves.
        // A missing version or apkurl also means no update.
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                int code;
                long startTime = System.currentTimeMillis();
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(getResources().getString(R.string.net_address)+"news/update.xml");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(2100);//连接超时
                    code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        Log.i(TAG, "联网成功 ");
                        XmlPullParser pullparser = Xml.newPullParser();
                        pullparser.setInput(is, "UTF-8");

                        int eventcode = pullparser.getEventType();
                        while (eventcode != XmlPullParser.END_DOCUMENT) {
                            switch (eventcode) {
                                case XmlPullParser.START_TAG:
                                    if ("version".equals(pullparser.getName())) {
                                        version = pullparser.nextText();
                                    } else if ("size".equals(pullparser.getName())) {
                                        size = pullparser.nextText();
                                    } else if ("description".equals(pullparser.getName())) {
                                        description = pullparser.nextText();
                                    } else if ("apkurl".equals(pullparser.getName())) {
                                        apkurl = pullparser.nextText();

                                    }
                                    break;
                            }
                            eventcode = pullparser.next();
                        }
                        info = "0." + version + ".0";
                        if ((version==null)||((getVersionCode().equals(version)))||(Integer.parseInt(getVersionCode()) > Integer.parseInt(version)) || (apkurl == null) || (is == null)) {

                            //无需更新，进入主界面
                            ok2 = true;
                            is.close();
                        } else {
                            msg.what = SHOW_UPDATE_DIALOG;
                            is.close();

                        }
                    }
                    else{
                        // A non-200 reply sends NETWORK_ERROR and releases the poll.
                        ok2 = true;
                        msg.what = NETWORK_ERROR;

                    }
                } catch (MalformedURLException e) {
                    msg.what = URL_ERROR;
                    ok2 = true;
                    e.printStackTrace();
                } catch (IOException e) {
                    msg.what = NETWORK_ERROR;
                    ok2 = true;
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    msg.what = JSON_ERROR;
                    ok2 = true;
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                    // If the whole check took over 4000 ms, the message is dropped and only ok2 is
                    // set, so no update dialog appears late. The connect timeout alone can use
                    // 2100 ms of that.
                    if (System.currentTimeMillis() - startTime > 4000) {
                        ok2 = true;
                    } else {
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // Without needsnake, a first_start value other than 1 goes to WelcomeActivity. Otherwise
        // needjijian == 1 chooses CenterActivity and any other value CenterActivityFull.
        if(sharedPreferences_picset.getInt("needsnake",0) == 0) {
            if((Integer) SharedPreferencesUtils.get(this, "frist_start", 0) != 1){
                Intent intent = new Intent(RSplashActivity.this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }else {
                Intent intent;
                if (sharedPreferences_picset.getInt("needjijian",0) == 1){
                     intent = new Intent(RSplashActivity.this, CenterActivity.class);
                }else  intent = new Intent(RSplashActivity.this, CenterActivityFull.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }else{
            // Snake mode: the game gets the learn day as "第N天" (day 5 gives "第5天"), whether
            // today's plan is done, today's date string and whichstate 0.
            Bundle bundle = new Bundle();
            String showlevel = "第"+getplaninfo.getLEARNDATA()+"天";
            bundle.putString("now", "   now℃");
            bundle.putString("level", showlevel);
            if (mission_is_ok()) {
                bundle.putInt("all_is_ok", 1);
            } else bundle.putInt("all_is_ok", 0);
            bundle.putString("todaydata", todaydata);
            bundle.putInt("whichstate", 0);
            snakeintent.putExtras(bundle);
            startActivity(snakeintent);
        }
        super.finish();
    }
    Intent snakeintent;
    int screenHeight;

    private GetPlanInfo getplaninfo;
    /**
     * True when the plan DAO reports a nonzero value for the current learn day.
     */
    public boolean mission_is_ok(){
        WordDao olddao = getplaninfo.getOldDAO();
        if(olddao.plan_is_ok(getplaninfo.getLEARNDATA()) != 0)return true;
        return false;
    }
    Date time;
    String todaydata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        notchScreenManager.setDisplayInNotch(this);
        verifyStoragePermissions(this);
        Intent intent_stopclock = new Intent("android.intent.F6");
        sendBroadcast(intent_stopclock);
        snakeintent = new Intent(RSplashActivity.this,SnakeMainActivity.class);
        // MODE_PRIVATE is 0, so both branches open "thsre" and "to" with the same flag value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sharedPreferences_picset = getSharedPreferences("thsre",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            sharedPreferences_news = getSharedPreferences("to",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        else {
            sharedPreferences_picset = getSharedPreferences("thsre",Context.MODE_MULTI_PROCESS);
            sharedPreferences_news = getSharedPreferences("to",Context.MODE_MULTI_PROCESS);
        }
                CrashHandler crashHandler = CrashHandler.getInstance();
                //注册crashHandler
                crashHandler.init(this);
        // todaydata is the date as eight digits, year then month then day. It is compared with
        // last_data below to detect a new day.
        time = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        todaydata = df.format(time).toString();
        String last_data = (String) SharedPreferencesUtils.get(this, "last_data", "0");
        getplaninfo = new GetPlanInfo(this);
        datename = getplaninfo.getDatename();
        getplaninfo = new GetPlanInfo(this);
            // First-run defaults: database slot 1, learn day 1 and last word ID 18 for all four
            // slots, plan size 18, lock off, max_unlock 0.
            if ((Integer) SharedPreferencesUtils.get(RSplashActivity.this, "frist_start", 0) == 0) {
                SharedPreferencesUtils.put(RSplashActivity.this, "datebaseID", 1);
                SharedPreferencesUtils.put(RSplashActivity.this, "first_data", todaydata);
                SharedPreferencesUtils.put(RSplashActivity.this, "last_data", todaydata);
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data", 1);
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data2", 1);
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data3", 1);
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data4", 1);
                SharedPreferencesUtils.put(RSplashActivity.this, "is_lock", 0);
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID", 18);
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID2", 18);
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID3", 18);
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID4", 18);
                SharedPreferencesUtils.put(RSplashActivity.this, "plan_words", 18);
                SharedPreferencesUtils.put(RSplashActivity.this, "max_unlock", 0);


            }
        // Both editors must exist before the click listeners and checknews use them.
        editor = sharedPreferences_news.edit();
        snakeeditor = sharedPreferences_picset.edit();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Cached pool shared by every background task in this class.
        cachedThreadPool = Executors.newCachedThreadPool();
        ijump = (TextView) findViewById(R.id.bottonText);
        // Tag 0 makes the skip button active until a dialog changes it.
        ijump.setTag(0);
        // Under this app name the button only skips. Under any other name it also switches
        // needsnake, which finish() reads to choose between the snake screen and the word screens.
        if (getResources().getString(R.string.app_name).equals("珞珈单词")) {
            ijump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ijump.getTag().equals(0)) {
                        ok2 = true;
                        jump();

                    }

                }
            });
        }else{
            // When needsnake is not 1, a click stores 1 and leaves for snake mode; otherwise it
            // stores 0 and leaves for the word screens.
            if(sharedPreferences_picset.getInt("needsnake",1) != 1){
                ijump.setText("简单的功能");
                ijump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ijump.getTag().equals(0)) {
                            snakeeditor.putInt("needsnake", 1).commit();
                            ok2 = true;
                            jump();
                        }
                    }
                });
            }else {
                ijump.setText("隐藏的功能");
                ijump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ijump.getTag().equals(0)) {
                            snakeeditor.putInt("needsnake", 0).commit();
                            ok2 = true;
                            jump();
                        }//进入背单模式
                    }
                });
            }
        }



        RelativeLayout mSplashContainer = (RelativeLayout) findViewById(R.id.adsRl);
        // Dismissal counts as finishing the network step only with tag 1. After handler case 10
        // the tag is 3, and ok2 has already been set there.
        updatedialog = new UpdateDialog(this, handler, screenWidth, screenHeight);
        updatedialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (ijump.getTag().equals(1)){
                    ok2 = true;
                }
            }
        });
        updatedialog.setShowAlpha(0.5f);
        fristdialog = new FristDialog(this, handler, screenWidth, screenHeight);
        // Dismissing the first-use dialog marks it shown, releases the poll and disables the skip
        // button while loading continues.
        fristdialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                    fristhasshowed = 1;
                    ok2 = true;
                    ijump.setTag(1);
                    ijump.setText("系统正在加载···");
                }
        });
        fristdialog.setShowAlpha(0.5f);
        // When the ad closes it goes through jumpWhenCanClick. If it fails, the poll starts again
        // after 2000 ms, with any pending run removed first.
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                jumpWhenCanClick();  // 跳转至您的应用主界面
            }

            @Override
            public void onAdFailed(String arg0) {
                Log.i("RSplashActivity", "onAdFailed");
                showhandler.removeCallbacks(showrunnable);
                showhandler.postDelayed(showrunnable, 2000);

            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");

            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }
        };
        MakeFile makeFile = new MakeFile();
        makeFile.makeDirs(this);

        // One helper per database named in the string resources. createDataBase is called on each
        // below, and any IOException ends the app with an Error.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, (getResources().getString(R.string.ky)));
        DataBaseHelper sl = new DataBaseHelper(this, (getResources().getString(R.string.sl)));
        DataBaseHelper dataBaseHelper3 = new DataBaseHelper(this, (getResources().getString(R.string.gk)));
        DataBaseHelper dataBaseHelper4 = new DataBaseHelper(this, (getResources().getString(R.string.zk)));
        DataBaseHelper dataBaseHelper5 = new DataBaseHelper(this, (getResources().getString(R.string.all)));
        // On first run the ad starts before the database copy and SuperMode follows it. On later
        // runs the copy comes first.
        if ((Integer) SharedPreferencesUtils.get(RSplashActivity.this, "frist_start", 0) == 0) {
            SplashAd splashAd = new SplashAd(this, mSplashContainer, listener, adPlaceId, false);

            try {
                dataBaseHelper.createDataBase(getResources().getString(R.string.ky));
                sl.createDataBase(getResources().getString(R.string.sl));
                dataBaseHelper3.createDataBase(getResources().getString(R.string.gk));
                dataBaseHelper4.createDataBase(getResources().getString(R.string.zk));
                dataBaseHelper5.createDataBase(getResources().getString(R.string.all));
                SuperMode();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
        } else {
            try {
                dataBaseHelper.createDataBase(getResources().getString(R.string.ky));
                sl.createDataBase(getResources().getString(R.string.sl));
                dataBaseHelper3.createDataBase(getResources().getString(R.string.gk));
                dataBaseHelper4.createDataBase(getResources().getString(R.string.zk));
                dataBaseHelper5.createDataBase(getResources().getString(R.string.all));
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
            SplashAd splashAd = new SplashAd(this, mSplashContainer, listener, adPlaceId, false);
        }
            // Started here so that netok is likely set by the first focus gain.
            isnetok();
        int datebaseID = (Integer) SharedPreferencesUtils.get(RSplashActivity.this, "datebaseID", 1);

        // A backup file holds "learnday-lastwordID"; "12-230" gives learn day 12 and last word 230
        // for the slot in datebaseID (1 to 4). It is then renamed to "-bakinfo.txt" so it is
        // applied only once, supermode is set to 0, and SuperMode_Close runs on all four DAOs on
        // the pool.
        File file = new File(Environment.getExternalStorageDirectory() + "/bbt/bak/" + datename + "-bakinf0.txt");//待测试是否存在，是，重命名，修改用户进度。
        if (file.exists()) {
            WriteToSD writeToSD = new WriteToSD();
            String bakinf0 = writeToSD.loadFromSDFile(Environment.getExternalStorageDirectory() + "/bbt/bak/" + datename + "-bakinf0.txt");
            String[] strings = bakinf0.split("-");
            if (datebaseID == 1) {
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data", Integer.parseInt(strings[0]));
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID", Integer.parseInt(strings[1]));
            }
            if (datebaseID == 2) {
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data2", Integer.parseInt(strings[0]));
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID2", Integer.parseInt(strings[1]));
            }
            if (datebaseID == 3) {
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data3", Integer.parseInt(strings[0]));
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID3", Integer.parseInt(strings[1]));
            }
            if (datebaseID == 4) {
                SharedPreferencesUtils.put(RSplashActivity.this, "learn_data4", Integer.parseInt(strings[0]));
                SharedPreferencesUtils.put(RSplashActivity.this, "last_wordID4", Integer.parseInt(strings[1]));
            }
            file.renameTo(new File(Environment.getExternalStorageDirectory() + "/bbt/bak/" + datename + "-bakinfo.txt"));
            SharedPreferencesUtils.put(RSplashActivity.this, "supermode", 0);
            WordDao[] oldDao = getplaninfo.getalldatebase();
            int[] lastword = getplaninfo.getalllastword();
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    oldDao[0].SuperMode_Close(lastword[0]);
                    oldDao[1].SuperMode_Close(lastword[1]);
                    oldDao[2].SuperMode_Close(lastword[2]);
                    oldDao[3].SuperMode_Close(lastword[3]);
                }
            });
        }
        // On first run or a same-day launch ok is set at once. On a new day, last_data is updated
        // and LearnProgressCheck runs on the pool before ok is set.
        if (((Integer) SharedPreferencesUtils.get(this, "frist_start", 0) == 0) || (last_data.equals(todaydata))) {
            ok = true;
        } else {
            SharedPreferencesUtils.put(RSplashActivity.this, "last_data", todaydata);
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        LearnProgressCheck learnProgressCheck = new LearnProgressCheck(RSplashActivity.this);
                        learnProgressCheck.check();
                        ok = true;
                    }

                });

        }

    }

    /**
     * The first call only arms the flag. If the ad closes while the activity is paused, onPause
     * has reset the flag, and onResume makes the jump instead.
     */
    private void jumpWhenCanClick() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
        if (this.canJumpImmediately) {
            jump();
        } else {
            this.canJumpImmediately = true;
        }

    }
    @Override
    protected void onPause(){
        super.onPause();
        // Pausing, for example after an ad click, blocks an immediate jump until the next resume.
        this.canJumpImmediately = false;
    }
    public boolean canJumpImmediately = false;
    /**
     * Removing any pending run first keeps a single poll loop going, even if several paths call
     * this.
     */
    private void jump(){
        //开启倒计时
        showhandler.removeCallbacks(showrunnable);
        showhandler.post(showrunnable);
    }
    @Override
    protected void onResume(){
        super.onResume();

        if (this.canJumpImmediately) {
            this.jumpWhenCanClick();
        }
        /*继续：等待用户来触发canJumpImmediately = false*/
        this.canJumpImmediately = true;

    }
    /**
     * Returns the installed versionCode as a decimal string, or "" if the package lookup fails.
     */
    private String getVersionCode(){
        //用来管里手机的APP
        PackageManager pm=getPackageManager();
        try {
            //从报管中得到整个APP的功能清单
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            //getPacName指定包名，0表示获取版本信息
            return  info.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On the pool, applies SuperMode to each of the four DAOs with that slot's last word, the
     * stored plan size (default 18) and its learn day. It sets supermode to 1 only after all four
     * calls return.
     */
    public void SuperMode(){
        WordDao[] oldDao = getplaninfo.getalldatebase();
        int[] lastword = getplaninfo.getalllastword();
        int[] learndata = getplaninfo.getalllearndata();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                oldDao[0].SuperMode(lastword[0],(Integer) SharedPreferencesUtils.get(getApplicationContext(), "plan_words", 18),learndata[0]);
                oldDao[1].SuperMode(lastword[1],(Integer) SharedPreferencesUtils.get(getApplicationContext(), "plan_words", 18),learndata[1]);
                oldDao[2].SuperMode(lastword[2],(Integer) SharedPreferencesUtils.get(getApplicationContext(), "plan_words", 18),learndata[2]);
                oldDao[3].SuperMode(lastword[3],(Integer) SharedPreferencesUtils.get(getApplicationContext(), "plan_words", 18),learndata[3]);
                SharedPreferencesUtils.put(getApplicationContext(),"supermode",1);
            }
        });
    }

}
