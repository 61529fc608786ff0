/*
 * Builds one padded text row per item in a white list, then show() measures it at the set width
 * and clamps the point to the screen; with a 1080-pixel screen and width 300, x 900 becomes 780.
 */
package com.noober.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the FloatMenu UI library (no registry serves it): a popup with one text row per item,
 * shown at a screen point kept inside the screen; a tap on a row reports its index and closes the menu.
 */
public class FloatMenu extends PopupWindow {
    private final Context context;
    private final View anchor;
    private final LinearLayout menuLayout;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public FloatMenu(Context context, View anchor) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundColor(Color.WHITE);
        setContentView(menuLayout);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void items(List<? extends MenuItem> items, int itemWidth) {
        menuLayout.removeAllViews();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView textView = new TextView(context);
            textView.setText(items.get(i).getItem());
            textView.setTextColor(Color.BLACK);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onClick(v, position);
                    dismiss();
                }
            });
            menuLayout.addView(textView, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setWidth(itemWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show(Point p) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        menuLayout.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        int x = Math.max(0, Math.min(p.x, metrics.widthPixels - getWidth()));
        int y = Math.max(0, Math.min(p.y, metrics.heightPixels - menuLayout.getMeasuredHeight()));
        showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }
}
