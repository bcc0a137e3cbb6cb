/*
 * Start-up screen that restarts the two background services according to the "is_lock" preference,
 * opens RSplashActivity and then finishes itself.
 */
package com.qualazo.once;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.yixing.NotchScreenManager;

import java.util.concurrent.ExecutorService;

public class StoryStart extends Activity {
    static SharedPreferencesUtils appconfig;
    Intent rsplashactivity;
    ExecutorService cachedThreadPool;
    private NotchScreenManager notchScreenManager=NotchScreenManager.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the root of its task, it finishes right away and skips the
        // service restart and the splash screen.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.storystart);
        notchScreenManager.setDisplayInNotch(this);
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
        Intent startLockIntent, startCenterIntent;
        startLockIntent = new Intent(this, StartLockService.class);
        startLockIntent.setAction("android.intent.action.BOOT_COMPLETED");
        startCenterIntent = new Intent(this, InnerService.class);
        Integer is_lock = (Integer) SharedPreferencesUtils.get(this, "is_lock", 0);
        rsplashactivity = new Intent(this, RSplashActivity.class);
        // Both services are stopped and then started again only when "is_lock" is 1, as the search
        // screen does on focus changes.
        stopService(startLockIntent);
        stopService(startCenterIntent);
        if (is_lock == 1) {
            startService(startLockIntent);
            startService(startCenterIntent);
        }
        startActivity(rsplashactivity);
        finish();
    }
}
