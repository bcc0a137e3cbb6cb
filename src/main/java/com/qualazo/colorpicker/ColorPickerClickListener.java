/*
 * Run by the dialog's positive button with the chosen colour and an array holding only that
 * colour.
 */
package com.qualazo.colorpicker;

import android.content.DialogInterface;

/**
 * The picker dialog's positive button, given the chosen colour.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
