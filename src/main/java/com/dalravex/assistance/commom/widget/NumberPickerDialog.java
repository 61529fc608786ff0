/*
 * Bottom PopupWindow whose item strings become the displayed values of a NumberPicker indexed
 * 0..size-1; 确定 maps the chosen index back to its string for the listener. setValue preselects by
 * string, setLabel sets the title, and 取消 only dismisses.
 */
package com.dalravex.assistance.commom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalravex.assistance.R;

import java.util.List;

/**
 * Bottom popup with a title, a wheel of the given items, 取消 and 确定; 确定 hands the item on.
 */
public class NumberPickerDialog extends PopupWindow {
    private final List<String> items;
    private final NumberPicker picker;
    private final TextView label;
    private OnPickListener listener;

    public NumberPickerDialog(Context context, List<String> items) {
        // Width matches the parent and height wraps the layout; true makes the popup focusable, so
        // it takes touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.items = items;
        View view = getContentView();
        label = (TextView) view.findViewById(R.id.tv_picker_label);
        picker = (NumberPicker) view.findViewById(R.id.np_picker);
        // Blocking descendants keeps the picker's inner text field from taking focus and opening a
        // keyboard, so the wheel can only be scrolled.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With no items the picker keeps its default range and 确定 reports nothing.
        if (!items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            // The range 0..size-1 matches the array length: 5 items give 0..4.
            picker.setDisplayedValues(items.toArray(new String[0]));
        }
        // A background drawable together with outside-touchable lets a touch outside the window
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then the listener gets the string at the picker's
                // current index.
                dismiss();
                if (listener != null && !NumberPickerDialog.this.items.isEmpty()) {
                    listener.onPick(NumberPickerDialog.this.items.get(picker.getValue()));
                }
            }
        });
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setValue(String value) {
        // Matching uses equals: an unknown value leaves the selection unchanged, and with
        // duplicates the first match wins.
        int i = items.indexOf(value);
        if (i >= 0) picker.setValue(i);
    }

    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }

    public interface OnPickListener {
        void onPick(String s);
    }
}
