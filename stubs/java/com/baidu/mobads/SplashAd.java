// Stand-in for the Baidu ad SDK's SplashAd (com.baidu.mobads). The ad service is not rebuilt: this
// one shows no ad and reports onAdFailed on the main looper.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * The constructor ignores its arguments and only posts onAdFailed("no ad") to the main looper.
 * Callers therefore always get a failure after the current main-thread task, whereas the SDK
 * fetches a splash ad.
 */
public class SplashAd {

    public SplashAd(Activity activity, ViewGroup container, final SplashAdListener listener, String placeId,
            boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
