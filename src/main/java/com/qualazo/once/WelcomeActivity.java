/*
 * Shows four help images in a ViewPager with a row of page dots. The start button becomes visible
 * only on the last page. Releasing it plays a sound. On the first run it stores "frist_start" = 1
 * and opens CenterActivityFull. On later runs it checks the overlay permission, restarts the
 * services according to "is_lock" and opens MainActivity. Every release ends with finish(). The
 * screen also finishes when the "android.intent.killwelcome" broadcast arrives, which the receiver
 * registered in onResume listens for.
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

public class WelcomeActivity extends FragmentActivity {
    ViewPager welcome = null;
    ImageView start;
    LinearLayout directorLayout = null;
    SoundPool soundPool;
    ProgressBar welprogressBar;
    List<Integer> imgs = null;
    Context c;
    SharedPreferencesUtils appconfig;
    /**
     * Despite their names, these fields open activities: MainActivity and CenterActivityFull. The
     * touch handler declares locals with the same names that target the services, so it reaches
     * these fields through WelcomeActivity.this.
     */
    Intent startLockIntent, startCenterIntent;
    private BroadcastReceiver broadcastReceiver;
    private NotchScreenManager notchScreenManager=NotchScreenManager.getInstance();

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c = this;
        // This finishes the screen when the "android.intent.killwelcome" broadcast arrives. It is
        // registered in onResume and unregistered in onDestroy.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                WelcomeActivity.this.finish();
            }
        };
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
        // One stream is allowed at a time. The start button later plays sample id 1, the id this
        // first load is expected to receive.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 4);
        soundPool.load(this, R.raw.yao, 1);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int ab = displayMetrics.heightPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // The order of this list sets the page order, and the adapter's count is its size. The
        // page listener shows the start button at index 3, the last of these four, so adding a
        // fifth image would leave the button on the second-to-last page.
        imgs = new ArrayList<Integer>();
        imgs.add(R.drawable.helpjin);
        imgs.add(R.drawable.helpmu);
        imgs.add(R.drawable.helpshui);
        imgs.add(R.drawable.helphuo);
        setContentView(R.layout.welcome_activity_main);
        notchScreenManager.setDisplayInNotch(this);
        // LAYOUT_STABLE | IMMERSIVE_STICKY | 0x10000
        getWindow().getDecorView().setSystemUiVisibility(69888);
        startLockIntent = new Intent(this, MainActivity.class);
        startCenterIntent = new Intent(this, CenterActivityFull.class);
        // The center screen is started with NEW_TASK.
        startCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        welcome = (ViewPager) findViewById(R.id.welcome_pager);
        welcome.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        welcome.setOnPageChangeListener(new pageChangeListener());
        directorLayout = (LinearLayout) findViewById(R.id.director);
        directorLayout.setVisibility(View.VISIBLE);
        welprogressBar = (ProgressBar) findViewById(R.id.welprogressBar);
        start = (ImageView) findViewById(R.id.imageView1);
        start.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press swaps the button image and consumes the event. Release does the work and
                // ends in finish().
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    start.setImageResource(R.drawable.help32);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    welprogressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(v.getContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    start.setImageResource(R.drawable.help31);
                    // "frist_start" defaults to 0, so the first release on a new install takes the
                    // else branch and marks the flag.
                    if ((Integer) SharedPreferencesUtils.get(v.getContext(), "frist_start", 0) == 1) {
                        // When checkPermission returns false, it has already opened the overlay
                        // settings. Control then skips the service restart and reaches the
                        // finish() below.
                        if (checkPermission()) {
                            Intent startLockIntent, startCenterIntent;
                            startLockIntent = new Intent(v.getContext(), StartLockService.class);
                            startLockIntent.setAction("android.intent.action.BOOT_COMPLETED");
                            startCenterIntent = new Intent(v.getContext(), InnerService.class);
                            stopService(startLockIntent);
                            stopService(startCenterIntent);
                            Integer is_lock = (Integer) SharedPreferencesUtils.get(v.getContext(), "is_lock", 0);
                            if (is_lock == 1) {
                                startService(startLockIntent);
                                startService(startCenterIntent);
                            }
                            // hasPermission only checks that the permission is requested in the
                            // manifest, not that it was granted. Both branches open MainActivity;
                            // the else branch opens the app-details settings first.
                            if (hasPermission("android.permission.SYSTEM_ALERT_WINDOW")) {
                                startActivity(WelcomeActivity.this.startLockIntent);
                                Toast.makeText(v.getContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                                welprogressBar.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(v.getContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                                getAppDetailSettingIntent(c);
                                Intent sendIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                                startActivityForResult(sendIntent, 1234);
                                startActivity(WelcomeActivity.this.startLockIntent);
                                welprogressBar.setVisibility(View.GONE);
                            }
                            finish();
                            return true;
                        }
                    } else {
                        SharedPreferencesUtils.put(v.getContext(), "frist_start", 1);
                        startActivity(startCenterIntent);
                    }
                    finish();
                }
                return true;
            }
        });
    }
    /**
     * Despite its name, this method returns nothing: it starts the app-details settings screen for
     * this package, as a new task. API 9 and later use the settings action with a package URI;
     * older versions name the settings activity class directly.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Highlights the dot whose index equals the selected page. It assumes every child of
     * directorLayout is an ImageView and that the children are in page order.
     */
    class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            int selectid = arg0;
            int len = directorLayout.getChildCount();
            if (arg0 == 3) {
                start.setVisibility(View.VISIBLE);
            } else {
                start.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < len; i++) {
                ImageView imageView = (ImageView) directorLayout.getChildAt(i);
                if (i == selectid) {
                    imageView.setBackgroundResource(R.drawable.pageindicator_on);
                } else {
                    imageView.setBackgroundResource(R.drawable.pageindicator_off);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


    }


    /**
     * Creates a fresh WelcomeFragment for each position, showing the image at that index of imgs.
     */
    class pagerAdapter extends FragmentPagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            WelcomeFragment fragmenttemp = new WelcomeFragment();
            fragmenttemp.setImg(imgs.get(position));
            fragment = fragmenttemp;
            return fragment;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }


    }

    /**
     * The receiver is registered on every resume; onDestroy unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.killwelcome");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        soundPool.release();
        super.onDestroy();
    }


    /**
     * Scans the permissions this package requests for an exact match with tag. It returns false
     * when the list is null or the package lookup throws. For example, with SYSTEM_ALERT_WINDOW
     * declared it returns true even if the user never granted the overlay.
     */
    public boolean hasPermission(String tag) {
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = null;
            pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (String permission : pi.requestedPermissions) {
                    if (permission.equals(tag)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so Back cannot leave this screen. Call, Star and Sym are
        // reported as unhandled. The volume keys and all other keys go to the default handling.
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
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public boolean checkPermission() {
        // Settings.canDrawOverlays exists only from API 23, so earlier versions return true
        // without checking. Otherwise, when the permission is missing, the overlay settings screen
        // is opened with request code 10 and the method returns false.
        if (Build.VERSION.SDK_INT < 23) return true;
        if (Settings.canDrawOverlays(this)) {
            return true;
        } else {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 10);
            return false;
        }
    }
}
