/*
 * Runs FastBlurUtil.toBlur under Robolectric on two bitmaps. The first is 64x64, black on the left
 * half and white on the right, and its middle row must come out as a steady rise with grey between
 * the two ends. The second is a 40x40 single colour, whose corners must keep that exact ARGB value
 * after a radius-10 blur.
 */
package com.qualazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurUtilTest {

    /** A black-to-white edge comes out as a grey ramp; a plain colour stays that colour. */
    @Test
    public void softensEdgesOnly() {
        Bitmap edge = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = FastBlurUtil.toBlur(edge, 3);
        int y = blurred.getHeight() / 2;
        // Starting below 0 lets the first pixel pass. After that, each red value may equal the one
        // before it but never drop below it.
        int last = -1;
        for (int x = 0; x < blurred.getWidth(); x++) {
            int red = Color.red(blurred.getPixel(x, y));
            assertTrue(red >= last);
            last = red;
        }
        int middle = Color.red(blurred.getPixel(blurred.getWidth() / 2, y));
        assertTrue(middle > 0 && middle < 255);

        Bitmap plain = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFF6BA618);
        Bitmap same = FastBlurUtil.toBlur(plain, 10);
        assertEquals(0xFF6BA618, same.getPixel(0, 0));
        assertEquals(0xFF6BA618, same.getPixel(same.getWidth() - 1, same.getHeight() - 1));
    }
}
