/*
 * EditText that shows a clear icon as its right compound drawable only while it is focused and
 * non-empty. It watches its own text and focus to toggle the icon, and treats a finger lift over
 * the right padding as a tap on the icon, which empties the field.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 输入框：有文字且有焦点时右侧显示清除图标，点它清空
 */
public class ClearEditText extends EditText implements TextWatcher {

    private final Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.5× the text size: 32 px text gives a 48 px square.
        int size = (int) (getTextSize() * 1.5f);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        showClear();
    }

    private void showClear() {
        Drawable[] d = getCompoundDrawables();
        // The other compound drawables are kept, and only the right one is toggled.
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width, so the hit area is the icon strip at
        // the right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // The event is consumed, so the tap neither moves the cursor nor reaches the base
            // handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clear != null) {
            showClear();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
