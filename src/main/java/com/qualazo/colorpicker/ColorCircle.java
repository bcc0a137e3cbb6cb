/*
 * Holds one dot's centre and colour; set recomputes the packed colour from the HSV, so a dot can
 * be reused by calling set again.
 */
package com.qualazo.colorpicker;

import android.graphics.Color;

/**
 * One dot of the colour wheel: its centre and its HSV colour.
 */
public class ColorCircle {
    private float x, y;
    private final float[] hsv = new float[3];
    private int color;

    public ColorCircle(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        // Copies the three values, so the caller may reuse its array; it needs at least three
        // entries.
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
        color = Color.HSVToColor(this.hsv);
    }

    public double sqDist(float x, float y) {
        double dx = this.x - x;
        double dy = this.y - y;
        // Squared distance is enough for comparing nearness without a square root.
        return dx * dx + dy * dy;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float[] getHsv() {
        // The internal array itself is returned; writing into it leaves color as it was.
        return hsv;
    }

    public int getColor() {
        return color;
    }
}
