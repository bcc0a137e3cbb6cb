/*
 * A callback that receives each passing colour as a packed int while the selection is still
 * moving.
 */
package com.qualazo.colorpicker;

/**
 * Told of every colour the picker passes through while the user moves on it.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
