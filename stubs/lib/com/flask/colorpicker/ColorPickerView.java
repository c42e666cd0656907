// Stand-in for QuadFlask colorpicker (com.flask.colorpicker), not served on Maven Central: only what this app calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square grid of colour swatches, density by density: the top row runs from white to black, each
 * column below is one hue going from pale through full to dark. A tap picks a swatch; the picked
 * one is ringed.
 */
public class ColorPickerView extends View {

    /**
     * Only FLOWER exists here; the library also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private int density = 10;
    private int selectedColor = Color.WHITE;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The swatch colour at a grid cell.
     */
    private int colorAt(int row, int column) {
        if (row == 0) {
            int grey = Math.round(255f * (density - 1 - column) / (density - 1));
            return Color.rgb(grey, grey, grey);
        }
        float hue = 360f * column / density;
        int middle = density / 2;
        float saturation = row <= middle ? (float) row / middle : 1f;
        float value = row <= middle ? 1f : 1f - 0.8f * (row - middle) / (density - 1 - middle);
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) density;
        float gap = cell * 0.08f;
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                int color = colorAt(row, column);
                fill.setColor(color);
                float left = column * cell;
                float top = row * cell;
                canvas.drawRect(left + gap, top + gap, left + cell - gap, top + cell - gap, fill);
                if ((color | 0xFF000000) == (selectedColor | 0xFF000000)) {
                    ring.setColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                    canvas.drawRect(left + 2 * gap, top + 2 * gap, left + cell - 2 * gap, top + cell - 2 * gap, ring);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) density;
            int column = Math.min(density - 1, Math.max(0, (int) (event.getX() / cell)));
            int row = Math.min(density - 1, Math.max(0, (int) (event.getY() / cell)));
            selectedColor = colorAt(row, column);
            invalidate();
        }
        return true;
    }
}
