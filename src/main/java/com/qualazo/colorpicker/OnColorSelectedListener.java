/*
 * A callback that receives the final colour, as a packed int, once the selection ends.
 */
package com.qualazo.colorpicker;

/**
 * Told of the colour the user lifts the finger on.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
