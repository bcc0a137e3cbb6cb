/*
 * Holds the settings a colour-wheel renderer draws with, as public fields set directly with no
 * checks, so a caller fills each one before use; unset numbers stay zero and the canvas stays
 * null.
 */
package com.qualazo.colorpicker;

import android.graphics.Canvas;

/**
 * What a wheel renderer draws with: ring count, sizes, alpha, lightness and the target canvas.
 */
public class ColorWheelRenderOption {
    public int density;
    public float maxRadius;
    public float cSize;
    public float strokeWidth;
    public float alpha;
    public float lightness;
    public Canvas targetCanvas;
}
