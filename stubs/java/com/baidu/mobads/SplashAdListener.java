// Stand-in for the Baidu ad SDK's SplashAdListener (com.baidu.mobads); no ad is ever shown.
package com.baidu.mobads;

/**
 * Splash ad callbacks; this package's SplashAd only ever calls onAdFailed.
 */
public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
