/*
 * Base for the wheel renderers: initWith stores the options, and draw (a subclass) paints into the
 * canvas they name and fills colorCircleList, which ColorPickerView then searches by colour and by
 * touch position. initWith must come before draw.
 */
package com.qualazo.colorpicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel renderers: holds the render option and the dots drawn, which the picker
 * searches on touch.
 */
public abstract class AbsColorWheelRenderer {
    /** Share of each ring left empty between its dots. */
    public static final float GAP_PERCENTAGE = 0.025f;

    protected ColorWheelRenderOption colorWheelRenderOption;
    protected List<ColorCircle> colorCircleList = new ArrayList<>();

    public void initWith(ColorWheelRenderOption colorWheelRenderOption) {
        this.colorWheelRenderOption = colorWheelRenderOption;
    }

    public List<ColorCircle> getColorCircleList() {
        return colorCircleList;
    }

    /**
     * Maps alpha from 0..1 to 0..255: 0.5 gives Math.round(127.5) = 128.
     */
    protected int getAlphaValueAsInt() {
        return Math.round(colorWheelRenderOption.alpha * 255);
    }

    /**
     * How many dots of the given size fit on a ring of radius r; at least one (the centre).
     */
    protected int calcTotalCount(float r, float size) {
        // π / asin(size/r) equals the full turn 2π divided by the angle 2·asin(size/r) given to
        // each dot; times 0.975 leaves the gap, and +0.5 rounds. r 100 and size 10 give about
        // 30.58 + 0.5, so 31. When r is 0 or smaller than size, asin yields NaN, the cast gives 0
        // and max returns 1.
        return Math.max(1, (int) ((1f - GAP_PERCENTAGE) * Math.PI / Math.asin(size / r) + 0.5f));
    }

    public abstract void draw();
}
