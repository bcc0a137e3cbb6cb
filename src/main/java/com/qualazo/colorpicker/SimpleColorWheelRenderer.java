/*
 * Draws a color wheel on the target canvas as rings of small filled circles, one ring per density
 * step, and records each circle's position and HSV color in colorCircleList. Hue comes from the
 * circle's angle, saturation from its radius relative to maxRadius, and value from the configured
 * lightness. List entries are overwritten in drawing order, and new ones are appended only once
 * the drawn count passes the list's size.
 */
package com.qualazo.colorpicker;

import android.graphics.Color;
import android.graphics.Paint;

public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {

    private Paint selectorFill = PaintBuilder.newPaint().build();
    /**
     * Scratch HSV triple refilled for every circle.
     */
    private float[] hsv = new float[3];

    @Override
    public void draw() {
        int numDrawnColors = 0;
        int numPrecalculatedColors = colorCircleList.size();
        float halfWidth = colorWheelRenderOption.targetCanvas.getWidth() / 2f;
        int density = colorWheelRenderOption.density;

        for (int j = 0; j < density; ++j) {
            // Ring radius grows linearly from 0 to maxRadius; density 5 and maxRadius 100 give 0,
            // 25, 50, 75, 100.
            float r = j / ((float) density - 1) * colorWheelRenderOption.maxRadius;

            float circleDiameter = colorWheelRenderOption.cSize;
            int circleCount = calcTotalCount(r, circleDiameter);

            for (int i = 0; i < circleCount; i++) {
                // (j + 1) % 2 is 1 for even j, so those rings shift by half an angular step,
                // staggering circles against the neighbouring rings.
                double alpha = 2 * Math.PI * i / circleCount + +Math.PI / circleCount * ((j + 1) % 2);
                float x = (float) (r * Math.cos(alpha)) + halfWidth;
                float y = (float) (r * Math.sin(alpha)) + halfWidth;

                hsv[0] = (float) (alpha * 180 / Math.PI);
                hsv[1] = r / colorWheelRenderOption.maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;

                selectorFill.setColor(Color.HSVToColor(hsv));
                // Applied after setColor because setColor also replaces the paint's alpha.
                selectorFill.setAlpha(getAlphaValueAsInt());

                colorWheelRenderOption.targetCanvas.drawCircle(
                        x, y,
                        circleDiameter - colorWheelRenderOption.strokeWidth,
                        selectorFill);

                if (numDrawnColors >= numPrecalculatedColors) {
                    colorCircleList.add(new ColorCircle(x, y, hsv));
                } else {
                    colorCircleList.get(numDrawnColors).set(x, y, hsv);
                }
                numDrawnColors++;
            }
        }
    }

}
