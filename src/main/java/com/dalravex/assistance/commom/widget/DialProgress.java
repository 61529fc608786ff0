/*
 * Custom View that draws a 270° track arc, an orange fill proportional to value/maxValue, and −
 * and + labels under the arc. setValue clamps the value and redraws. onTouchEvent maps each finger
 * lift to button 1, 2 or 3 by its position and reports it with the current value, leaving any
 * change of value to the listener.
 */
package com.dalravex.assistance.commom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Set-temperature dial: an arc filled by value/max, with a "−" zone (button 2) at the lower left and
 * a "+" zone (button 3) at the lower right; a tap elsewhere is button 1.
 */
public class DialProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float maxValue = 30;
    private float value;
    private OnClickButtonListener listener;

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        // Clamped to 0..maxValue: with max 30, a value of 35 becomes 30 and -2 becomes 0.
        this.value = Math.max(0, Math.min(value, maxValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the shorter side: a 300×240 view gives s = 240 and stroke 20, and the
        // arc box is inset by the stroke so the line stays inside the square.
        float w = getWidth(), h = getHeight(), s = Math.min(w, h), stroke = s / 12;
        arc.set((w - s) / 2 + stroke, (h - s) / 2 + stroke, (w + s) / 2 - stroke, (h + s) / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#55FFFFFF"));
        // 135° is the lower left, and a 270° sweep ends at the lower right, leaving a gap at the
        // bottom.
        canvas.drawArc(arc, 135, 270, false, paint);
        paint.setColor(Color.parseColor("#FFA726"));
        // A value of 15 out of 30 sweeps 135°, and a zero max draws no fill.
        canvas.drawArc(arc, 135, maxValue > 0 ? 270 * value / maxValue : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(s / 6);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("−", w / 2 - s / 4, arc.bottom, paint);
        canvas.drawText("+", w / 2 + s / 4, arc.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            int button = 1;
            // Only the lower third holds the side buttons: in a 300-high view a lift at y > 200
            // gives 2 in the left half and 3 in the right, and anywhere above gives 1.
            if (event.getY() > getHeight() * 2 / 3f) {
                button = event.getX() < getWidth() / 2f ? 2 : 3;
            }
            listener.onClickButton(button, value);
        }
        // Returning true makes the view receive the ACTION_UP that follows its ACTION_DOWN.
        return true;
    }

    public interface OnClickButtonListener {
        void onClickButton(int button, float value);
    }
}
