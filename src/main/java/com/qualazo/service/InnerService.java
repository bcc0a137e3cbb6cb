/*
 * Disables the system keyguard for as long as the service lives and re-enables it in onDestroy,
 * using the same KeyguardLock object.
 */
package com.qualazo.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the system keyguard off while it runs, so the app's own lock screen stands in for it.
 */
public class InnerService extends Service {
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public void onCreate() {
        super.onCreate();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Kept in a field so that onDestroy re-enables this same lock.
        keyguardLock = keyguardManager.newKeyguardLock("InnerService");
        keyguardLock.disableKeyguard();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after a kill, and onCreate then
        // disables the keyguard again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
