/*
 * Opens CenterActivityColor, whose picker dialog is already showing after setup, and finds the
 * wheel and the lightness bar by type in the dialog's view tree. It then drives them with raw
 * touches and setProgress. The preview colour is read from the screen's colorlayout background and
 * checked as red in HSV terms. That colour is then compared with what the preferences hold before
 * and after OK.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.qualazo.colorpicker.ColorPickerView;
import com.qualazo.once.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The colour screen the mode dialog opens: its picker previews and, on OK, stores the colour. */
@RunWith(RobolectricTestRunner.class)
public class CenterActivityColorTest {

    /**
     * Searches depth-first in child order and returns the first view of the type, the root itself
     * included, or null when there is none.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void wheelAndLightnessPickColourStoredOnOk() {
        CenterActivityColor screen = Robolectric.buildActivity(CenterActivityColor.class).setup().get();
        // Runs the posted work so the dialog is shown and laid out; the wheel's width is then
        // checked to be above zero.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        View wheel = find(content, ColorPickerView.class);
        SeekBar lightness = (SeekBar) find(content, SeekBar.class);
        assertTrue(wheel.getWidth() > 0);
        View preview = screen.findViewById(R.id.colorlayout);

        // A touch at the wheel's right rim, then full lightness: red.
        float rim = wheel.getWidth() * 0.95f, middle = wheel.getHeight() / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, rim, middle);
        touch(wheel, MotionEvent.ACTION_UP, rim, middle);
        lightness.setProgress(lightness.getMax());
        int shown = ((ColorDrawable) preview.getBackground()).getColor();
        float[] hsv = new float[3];
        Color.colorToHSV(shown, hsv);
        // Hue wraps at 360, so red lies either just above 0 or just below 360; anything within 20
        // degrees on either side is accepted.
        assertTrue("hue " + hsv[0], hsv[0] < 20 || hsv[0] > 340);
        assertEquals(1f, hsv[1], 0.01f);
        assertEquals(1f, hsv[2], 0.01f);
        // The preview changes at once, but nothing is stored before OK.
        assertFalse(screen.getSharedPreferences("thsre", Context.MODE_PRIVATE).contains("color"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The stored value must be exactly the previewed colour.
        assertEquals(shown, screen.getSharedPreferences("thsre", Context.MODE_PRIVATE).getInt("color", 0));
    }
}
