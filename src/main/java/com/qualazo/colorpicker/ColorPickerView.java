/*
 * Keeps a bitmap of the wheel sized to the view: redraw fills a ColorWheelRenderOption from size,
 * density and lightness and has the renderer paint into it, and onDraw copies the bitmap and rings
 * the selected dot. The selection is one of the renderer's ColorCircles, found by colour after
 * setInitialColor and by nearest position on touch; getSelectedColor falls back to initialColor
 * while none is chosen. Changed listeners hear only when the packed colour actually differs.
 */
package com.qualazo.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square colour wheel drawn by SimpleColorWheelRenderer into a bitmap. A touch picks the
 * nearest dot; moving reports onColorChanged, lifting reports onColorSelected. The lightness
 * (0..1) redraws the wheel darker or lighter.
 */
public class ColorPickerView extends View {

    /** Both types are drawn by the one renderer the project has. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    /**
     * Gives a stroke width of 2 × 1.025 = 2.05 px.
     */
    private static final float STROKE_RATIO = 2f;

    private final AbsColorWheelRenderer renderer = new SimpleColorWheelRenderer();
    private final ColorWheelRenderOption renderOption = new ColorWheelRenderOption();
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();
    private final Paint selectorFill = PaintBuilder.newPaint().build();
    /**
     * Outlines the selection marker.
     */
    private final Paint selectorStroke = PaintBuilder.newPaint().color(Color.BLACK).stroke(3f).build();

    /**
     * Null until the view first has a non-zero size; redraw and onDraw do nothing before then.
     */
    private Bitmap colorWheel;
    private Canvas colorWheelCanvas;
    /**
     * Null means nothing chosen; redraw then picks the dot nearest initialColor.
     */
    private ColorCircle currentColorCircle;
    private int density = 10;
    /**
     * The HSV value the wheel is drawn at, 0..1.
     */
    private float lightness = 1f;
    private int initialColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = density;
        redraw();
    }

    /** Selects the dot nearest this colour and takes its lightness. */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        initialColor = color;
        // The colour's HSV value becomes the lightness: 0xff808080 gives 128/255, about 0.502.
        lightness = hsv[2];
        // Clearing the selection makes redraw choose again by colour.
        currentColorCircle = null;
        redraw();
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        // The colour before the change, so onColorChanged fires only if the redrawn selection
        // differs from it.
        int last = getSelectedColor();
        this.lightness = lightness;
        redraw();
        callOnColorChanged(last);
    }

    public int getSelectedColor() {
        return currentColorCircle != null ? currentColorCircle.getColor() : initialColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified height becomes the width; width 600 with at most 400 of height gives a
        // 400 × 400 square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero size, so nothing is made until the view is laid out.
        if (w > 0) {
            // Square on the width, matching the square onMeasure sets.
            colorWheel = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            colorWheelCanvas = new Canvas(colorWheel);
            redraw();
        }
    }

    /** Draws the wheel again at the current lightness; the dots are updated in place. */
    private void redraw() {
        if (colorWheelCanvas == null) {
            return;
        }
        // Cleared so nothing from the previous draw stays.
        colorWheel.eraseColor(Color.TRANSPARENT);
        float half = colorWheel.getWidth() / 2f;
        float strokeWidth = STROKE_RATIO * (1f + AbsColorWheelRenderer.GAP_PERCENTAGE);
        // Width 400 and density 10 give half 200 and maxRadius 200 - 2.05 - 20 = 177.95.
        float maxRadius = half - strokeWidth - half / density;
        renderOption.density = density;
        renderOption.maxRadius = maxRadius;
        // For that example, the dot size is 177.95 / 9 / 2, about 9.89.
        renderOption.cSize = maxRadius / (density - 1) / 2;
        renderOption.strokeWidth = strokeWidth;
        renderOption.alpha = 1f;
        renderOption.lightness = lightness;
        renderOption.targetCanvas = colorWheelCanvas;
        renderer.initWith(renderOption);
        renderer.draw();
        if (currentColorCircle == null) {
            // Only chosen when nothing is selected, so a touch selection survives later redraws.
            currentColorCircle = findNearestByColor(initialColor);
        }
        invalidate();
    }

    private ColorCircle findNearestByColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Places colours on a unit disc with hue as the angle and saturation as the radius,
        // ignoring value: pure red gives (1, 0), and any grey lands at the centre.
        double x = hsv[1] * Math.cos(Math.toRadians(hsv[0]));
        double y = hsv[1] * Math.sin(Math.toRadians(hsv[0]));
        ColorCircle nearest = null;
        double min = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            float[] h = circle.getHsv();
            double dx = x - h[1] * Math.cos(Math.toRadians(h[0]));
            double dy = y - h[1] * Math.sin(Math.toRadians(h[0]));
            // A strict less-than keeps the first of equal distances; an empty dot list returns
            // null.
            if (dx * dx + dy * dy < min) {
                min = dx * dx + dy * dy;
                nearest = circle;
            }
        }
        return nearest;
    }

    private ColorCircle findNearestByPosition(float x, float y) {
        ColorCircle nearest = null;
        double min = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            // The touch and the dot centres share the view's pixel space, since the bitmap is
            // drawn at 0, 0.
            double dist = circle.sqDist(x, y);
            if (dist < min) {
                min = dist;
                nearest = circle;
            }
        }
        return nearest;
    }

    private void callOnColorChanged(int lastColor) {
        int color = getSelectedColor();
        // Packed ints are compared, so moving between dots of the same colour stays silent.
        if (color != lastColor) {
            for (OnColorChangedListener listener : colorChangedListeners) {
                listener.onColorChanged(color);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so second-pointer actions fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int last = getSelectedColor();
                // The nearest dot anywhere, so a touch outside the wheel selects the closest rim
                // dot.
                currentColorCircle = findNearestByPosition(event.getX(), event.getY());
                callOnColorChanged(last);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                for (OnColorSelectedListener listener : colorSelectedListeners) {
                    // Fires on every lift, even when the colour did not change.
                    listener.onColorSelected(getSelectedColor());
                }
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorWheel == null) {
            return;
        }
        canvas.drawBitmap(colorWheel, 0, 0, null);
        if (currentColorCircle != null) {
            // The marker is 1.5 times the dot size, filled first and then outlined so the outline
            // stays on top.
            float r = renderOption.cSize * 1.5f;
            selectorFill.setColor(currentColorCircle.getColor());
            canvas.drawCircle(currentColorCircle.getX(), currentColorCircle.getY(), r, selectorFill);
            canvas.drawCircle(currentColorCircle.getX(), currentColorCircle.getY(), r, selectorStroke);
        }
    }
}
