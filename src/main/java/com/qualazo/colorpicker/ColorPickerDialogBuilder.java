/*
 * A fluent builder: with makes it and creates the ColorPickerView inside a padded vertical
 * LinearLayout, and build applies the initial colour, adds the optional lightness SeekBar and
 * creates the AlertDialog. density and the listeners act on the view at once, while initialColor
 * and lightnessSliderOnly only take effect in build, so build comes after them. The positive
 * button reads the view's selection at click time.
 */
package com.qualazo.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Builds an AlertDialog around a ColorPickerView, with a lightness SeekBar below it when asked.
 * The positive button hands the chosen colour to a ColorPickerClickListener.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final LinearLayout pickerContainer;
    private final ColorPickerView colorPickerView;
    private boolean isLightnessSliderEnabled = false;
    /**
     * Opaque white until initialColor is called.
     */
    private int initialColor = 0xffffffff;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // 16 dp in pixels: a density of 2 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        pickerContainer.setPadding(padding, padding, padding, 0);
        colorPickerView = new ColorPickerView(context);
        // ColorPickerView measures itself square from the width it is given.
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(pickerContainer);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Both wheel types are drawn by SimpleColorWheelRenderer, so the type changes nothing. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        // Redraws at once if the view already has a size. The dot radius divides by density - 1,
        // so density must be at least 2.
        colorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder lightnessSliderOnly() {
        isLightnessSliderEnabled = true;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        // Adds rather than replaces, so calling it twice keeps both listeners.
        colorPickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        colorPickerView.addOnColorChangedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time, so it reflects the last touch or slider move; before any
                // touch it is the dot nearest the initial colour, or the initial colour itself
                // while the wheel is not drawn yet.
                int selectedColor = colorPickerView.getSelectedColor();
                onClickListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    public AlertDialog build() {
        // Applied here rather than in initialColor, which also resets the selection and takes the
        // colour's lightness.
        colorPickerView.setInitialColor(initialColor);
        if (isLightnessSliderEnabled) {
            SeekBar lightnessSlider = new SeekBar(builder.getContext());
            lightnessSlider.setMax(100);
            // The slider's 0..100 maps to lightness 0..1: an initial colour with HSV value 0.5
            // starts at 50.
            lightnessSlider.setProgress(Math.round(colorPickerView.getLightness() * 100));
            lightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every step redraws the wheel and may fire onColorChanged.
                    colorPickerView.setLightness(progress / 100f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Added after the wheel, so it sits below it.
            pickerContainer.addView(lightnessSlider, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return builder.create();
    }
}
