/*
 * Sets up every popup the same way in its constructor and ties the dimming of the host screen to
 * showing and closing. showAtLocation lowers the activity window's alpha to showAlpha, and dismiss
 * puts it back to 1. setShowAlpha must be called before showAtLocation to take effect for that
 * showing.
 */
package com.qualazo.my_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: focusable, closed by a tap outside or back, and dimming the screen
 * behind it to the alpha given by setShowAlpha while shown.
 */
public class BasePopupWindow extends PopupWindow {
    private Context context;
    /**
     * A value of 1 means no dimming, so a popup that never calls setShowAlpha leaves the screen as
     * it is.
     */
    private float showAlpha = 1f;

    public BasePopupWindow(Context context, int animationStyle, int width, int height) {
        super(context);
        this.context = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // With a background set, PopupWindow handles outside touches and the back key itself;
        // transparent keeps the content layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(animationStyle);
    }

    public Context getContext() {
        return context;
    }

    public void setShowAlpha(float alpha) {
        showAlpha = alpha;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(showAlpha);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Full opacity comes back on every close, including taps outside and the back key, since
        // those also end in dismiss.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        // The cast requires the constructor's context to be an Activity; any other context fails
        // here with a ClassCastException on the first show or dismiss.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
