/*
 * Registers one receiver for screen-off and phone-state broadcasts and keeps it until onDestroy.
 * Screen-off starts MainActivity when is_lock is 1. Phone-state changes are passed to the
 * LockLayer singleton as 1 or 0.
 */
package com.qualazo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.qualazo.once.MainActivity;
import com.qualazo.tool.LockLayer;
import com.qualazo.tool.SharedPreferencesUtils;

/**
 * While is_lock is 1, the screen turning off opens the lock screen (MainActivity). A call takes the
 * lock overlay away and its end puts it back.
 */
public class StartLockService extends Service {
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // The setting is read on every event, so switching is_lock takes effect without
                // restarting the service.
                if ((int) SharedPreferencesUtils.get(context, "is_lock", 0) == 1) {
                    Intent lock = new Intent(context, MainActivity.class);
                    // Starting an activity from a non-activity context needs NEW_TASK.
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                }
            } else {
                // EXTRA_STATE is ringing, off-hook or idle; only idle maps to 0.
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Ringing or talking: 1, the call over: 0.
                LockLayer.getInstance(StartLockService.this)
                        .onCallStateChanged(TelephonyManager.EXTRA_STATE_IDLE.equals(state) ? 0 : 1);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Only API 33 and later accept the export flag argument.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: a recreated service runs onCreate again and re-registers the receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
