/*
 * Builds Paint objects fluently: newPaint starts a holder whose paint has anti-aliasing on, color
 * and stroke change that paint and return the holder for chaining, and build hands the paint out.
 */
package com.qualazo.colorpicker;

import android.graphics.Paint;

/**
 * Small builder for the anti-aliased paints of the colour wheel.
 */
public class PaintBuilder {

    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    public static class PaintHolder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PaintHolder color(int color) {
            paint.setColor(color);
            return this;
        }

        /**
         * Switches the paint to outline drawing; without this call the paint keeps the default
         * fill style.
         */
        public PaintHolder stroke(float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            return this;
        }

        /**
         * Returns the holder's own Paint, not a copy, so later calls on the holder still change a
         * paint already handed out.
         */
        public Paint build() {
            return paint;
        }
    }
}
