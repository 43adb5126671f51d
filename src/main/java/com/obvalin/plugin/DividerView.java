package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line through the middle of the view: vertical when the view is taller than wide, else
 * horizontal.
 */
public class DividerView extends View {
    private final Paint paint = new Paint();

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f, y = getHeight() / 2f;
        if (getHeight() >= getWidth()) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        } else {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
