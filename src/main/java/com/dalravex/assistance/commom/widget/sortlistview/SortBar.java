/*
 * Vertical letter index drawn in equal slots. setList_letters copies and sorts the letters, and
 * onDraw paints them with the touched one highlighted. onTouchEvent maps the finger's y to a slot,
 * shows that letter in tvDialog and tells the listener only when the slot changes. Lifting or
 * cancelling hides the bubble and clears the highlight.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 右侧字母条：按住或滑过一个字母时在 tvDialog 中显示它并通知监听者，抬起时隐藏
 */
public class SortBar extends View {

    private List<String> list_letters = new ArrayList<>();
    private TextView tvDialog;
    private OnTouchLetterChangeListener listener;
    /**
     * Index of the touched letter, or -1 when none is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SortBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTvDialog(TextView tvDialog) {
        this.tvDialog = tvDialog;
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    /** 字母按列表的顺序排列 */
    public void setList_letters(List<String> letters) {
        // The list is copied so the caller's list is not reordered; the order comes from
        // SortModelComparator.compareLetters.
        list_letters = new ArrayList<>(letters);
        Collections.sort(list_letters, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return SortModelComparator.compareLetters(a, b);
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list_letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slot: 520 px and 26 letters give 20 px slots.
        float h = (float) getHeight() / list_letters.size();
        for (int i = 0; i < list_letters.size(); i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            // The baseline sits a third of the text size below the slot's middle, which roughly
            // centres glyphs: slot 0 of 20 px with 12 px text gives 10 + 4 = 14.
            canvas.drawText(list_letters.get(i), getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list_letters.isEmpty()) {
            // Returning false when there are no letters lets the touch pass to views beneath.
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (tvDialog != null) {
                tvDialog.setVisibility(View.GONE);
            }
        } else {
            // The slot is y / height × count, clamped: with 26 letters over 520 px, y = 130 gives
            // 6, and a finger dragged above or below the bar stays on the first or last letter.
            int index = Math.max(0, Math.min(list_letters.size() - 1, (int) (event.getY() / getHeight() * list_letters.size())));
            // Only a change of slot fires, so moving within one letter does not repeat the
            // callback.
            if (index != choose) {
                choose = index;
                String letter = list_letters.get(index);
                if (tvDialog != null) {
                    tvDialog.setText(letter);
                    tvDialog.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onTouchLetterChange(letter);
                }
            }
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChange(String letter);
    }
}
