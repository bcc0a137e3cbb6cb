/*
 * Lets an activity's window lay out into the display cutout on the short edges, on Android 9 and
 * later only.
 */
package com.qualazo.yixing;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a screen's window reach into the display cutout (notch) on the short edges, where the
 * platform has one (Android 9 and later).
 */
public class NotchScreenManager {
	private static final NotchScreenManager INSTANCE = new NotchScreenManager();

	private NotchScreenManager() {
	}

	public static NotchScreenManager getInstance() {
		return INSTANCE;
	}

	public void setDisplayInNotch(Activity activity) {
		// The layoutInDisplayCutoutMode field exists only from API 28 (P).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			// setAttributes applies the changed parameters to the window.
			activity.getWindow().setAttributes(lp);
		}
	}
}
