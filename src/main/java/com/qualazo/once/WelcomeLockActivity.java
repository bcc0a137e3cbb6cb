/*
 * Shows a full-screen four-page intro pager and, when the start button on its last page is
 * released, sends the user on: the first release records a flag and opens CenterActivityFull,
 * while later releases check the overlay permission, restart the lock services when the stored
 * "is_lock" value is 1, open MainActivity and close this screen. The pager adapter builds one
 * WelcomeFragment per entry of imgs. The page listener shows the start button only on the last
 * page and lights the matching indicator dot in directorLayout. A receiver registered in onResume
 * lets other components close the screen, and onDestroy releases that receiver and the sound pool.
 * onKeyDown reports Back and Home as handled.
 */
package com.qualazo.once;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qualazo.my_views.WelcomeFragment;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.yixing.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

public class WelcomeLockActivity extends FragmentActivity {
    ViewPager welcome = null;
    LinearLayout directorLayout = null;
    /**
     * Drawable ids of the pager pages, in display order. Its size is the adapter's page count.
     */
    List<Integer> imgs = null;
    SharedPreferencesUtils appconfig;
    ProgressBar welprogressBar;
    ImageView start;
    /**
     * Built once in onCreate and reused on every release of the start button.
     */
    Intent startLockIntent ;
    Intent startCenterIntent;
    Context activityContext;
    SoundPool soundPool;
    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
    private BroadcastReceiver broadcastReceiver;
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext=this;
        // Any broadcast with action "android.intent.killwelcome" closes this screen. The receiver
        // is registered in onResume and unregistered in onDestroy.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                WelcomeLockActivity.this.finish();
            }

        };
        CrashHandler.getInstance().init(this);
        // One stream at a time, on the music stream. The single load below produces sample id
        // 1, which the play(1, ...) call in the touch handler depends on, so it must stay the
        // first load into this pool.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 4);
        soundPool.load(this, R.raw.yao, 1);
        // 定义手机DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕高度
        int height = dm.heightPixels;
        // 设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Four pages, so index 3 is the last one. onPageSelected hard-codes that index, so adding
        // or removing an entry here means changing that check too.
        imgs = new ArrayList<>();
        imgs.add(R.drawable.help1);
        imgs.add(R.drawable.help2);
        imgs.add(R.drawable.helpja);
        imgs.add(R.drawable.help3);
        setContentView(R.layout.welcome_activity_main);
        notchScreenManager.setDisplayInNotch(this);
        getWindow().getDecorView().setSystemUiVisibility(69888);
        startLockIntent = new Intent(activityContext, MainActivity.class);
        startCenterIntent = new Intent(WelcomeLockActivity.this, CenterActivityFull.class);
        // With FLAG_ACTIVITY_NEW_TASK, CenterActivityFull is launched as a new task.
        startCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        welcome = (ViewPager) findViewById(R.id.welcome_pager);
        welcome.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        welcome.setOnPageChangeListener(new pageChangeListener());
        directorLayout = (LinearLayout) findViewById(R.id.director);
        // onPageSelected casts every child of this layout to ImageView and matches child index to
        // page index, so it should hold only ImageViews, one per page.
        directorLayout.setVisibility(View.VISIBLE);
        welprogressBar=(ProgressBar)findViewById(R.id.welprogressBar);
        start = (ImageView) findViewById(R.id.imageView1);
        // help33 is the released look and help32 the pressed look. The two are swapped in the
        // touch handler below.
        start.setImageResource(R.drawable.help33);
        start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
                // including the ACTION_UP handled next.
                if(event.getAction() == event.ACTION_DOWN)
                {
                    start.setImageResource(R.drawable.help32);
                    return true;
                }
                if(event.getAction() == event.ACTION_UP)
                {
                    welprogressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(v.getContext(),"请开启悬浮窗权限",Toast.LENGTH_SHORT).show();
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    start.setImageResource(R.drawable.help33);
                    // The flag is read as an Integer with default 0, and any value other than 1
                    // counts as a first start. On a fresh install it reads 0, so it is set to 1
                    // and CenterActivityFull opens while this screen stays open. The next release
                    // reads 1 and takes the else branch.
                    Integer frist_start = (Integer) (SharedPreferencesUtils.get(v.getContext(), "frist_start", 0));
                    if (frist_start != 1) {
                        SharedPreferencesUtils.put(v.getContext(), "frist_start", 1);
                        startActivity(startCenterIntent);
                    } else {
                        // On API 23+ without the overlay grant, checkPermission itself opens the
                        // overlay settings screen and returns false. Nothing else then happens on
                        // this release, and the progress bar stays visible.
                        if(checkPermission()) {
                            // 激活Service
                            Intent startLockService = new Intent(v.getContext(), StartLockService.class);
                            startLockService.setAction(Intent.ACTION_BOOT_COMPLETED);
                            Intent startL2Service = new Intent(v.getContext(), InnerService.class);
                            //防止已开启
                            stopService(startLockService);
                            stopService(startL2Service);
                            Integer isLock = (Integer) SharedPreferencesUtils.get(v.getContext(), "is_lock", 0);
                            if (isLock == 1) {
                                startService(startLockService);
                                startService(startL2Service);
                            }
                            // hasPermission looks only at the permissions this package requests,
                            // not at whether they were granted.
                            boolean b = hasPermission("android.permission.SYSTEM_ALERT_WINDOW");
                            if (b) {
                                startActivity(startLockIntent);
                                Toast.makeText(v.getContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                                welprogressBar.setVisibility(View.GONE);
                                try {
                                    // finish runs in both the normal and the interrupted path, so
                                    // the screen closes either way after MainActivity is started.
                                    Thread.sleep(1024L);
                                    WelcomeLockActivity.this.finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    WelcomeLockActivity.this.finish();
                                }
                            } else {
                                Toast.makeText(v.getContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                                // Three screens are launched in order: the application-details
                                // screen through the helper, the same details screen for result
                                // with request code 1234, and then MainActivity.
                                getAppDetailSettingIntent(activityContext);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1234);
                                startActivity(startLockIntent);

                                welprogressBar.setVisibility(View.GONE);

                                try {
                                    Thread.sleep(1024L);
                                    WelcomeLockActivity.this.finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    WelcomeLockActivity.this.finish();
                                }
                            }
                        }
                    }
                }
                // Every other action, such as ACTION_MOVE, is also reported as consumed.
                return true;
            }
        });
    }

        /**
         * On API 9 and later, this opens the system application-details screen for this package
         * through a package: URI. On API 8 and below, it names the settings app's
         * InstalledAppDetails class directly and passes the package in an extra. Either way,
         * FLAG_ACTIVITY_NEW_TASK is set before starting.
         */
        private void getAppDetailSettingIntent(Context context) {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(localIntent);
        }
    @Override
    protected void onResume() {
        super.onResume();
        // The filter matches only the custom action string that the receiver built in onCreate
        // reacts to.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.killwelcome");
        registerReceiver(broadcastReceiver, mFilter);
    }
    @Override
    protected void onDestroy() {
        // After release the SoundPool can no longer play, so nothing may touch soundPool once this
        // has run.
        unregisterReceiver(broadcastReceiver);
        soundPool.release();
        super.onDestroy();
    }
    /**
     * 判断某个权限.
     *
     * @param permission 权限名
     * @return 是否有权限
     */
    public boolean hasPermission(String permission) {
        try {
            // Returns true as soon as the name equals an entry in this package's
            // requested-permission list. A null list or any exception from the package lookup,
            // which is printed, gives false.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                } }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Back return true, so they are treated as handled and Back does not close the
        // screen. CALL, STAR and SYM return false without calling super, and all other keys,
        // volume and power included, fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_CALL:
                return false;
            case KeyEvent.KEYCODE_STAR:
                return false;
            case KeyEvent.KEYCODE_SYM:
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_POWER:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 检查是否允许在其他app上显示，6.0以上
     *
     * @return 是否已允许
     */
    public boolean checkPermission(){
        // Below API 23 this is always true. On API 23 and later, without canDrawOverlays, it
        // starts the overlay-permission settings screen for result with request code 10 and
        // returns false at once, without waiting for the user.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
                return false;
            }

        }
        return true;
    }
    /**
     * Only onPageSelected does anything. The scroll callbacks are left empty.
     */
    class pageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            int len = directorLayout.getChildCount();
            // Index 3 is the fourth and last page of imgs, the only one on which the start button
            // can be pressed.
            if(i == 3){
                start.setVisibility(View.VISIBLE);
            }
            else{
                start.setVisibility(View.INVISIBLE);
            }
            // Each indicator child whose index equals the selected page gets the on background,
            // and all others get off. For example, selecting page 1 of 4 lights child 1 and dims
            // children 0, 2 and 3.
            for (int j = 0;j < len;j++){
                ImageView imageView = (ImageView) directorLayout.getChildAt(j);
                if(j == i){
                    imageView.setBackgroundResource(R.drawable.pageindicator_on);
                }
                else{

                    imageView.setBackgroundResource(R.drawable.pageindicator_off);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * As a FragmentPagerAdapter, it calls getItem only when no fragment exists yet for a position
     * and keeps the created fragments in the fragment manager.
     */
    class pagerAdapter extends FragmentPagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            WelcomeFragment fragment = new WelcomeFragment();
            // The pager calls this only with positions from 0 to getCount() - 1, so imgs.get(i)
            // stays in range.
            fragment.setImg(imgs.get(i));
            return fragment;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

    }
}
