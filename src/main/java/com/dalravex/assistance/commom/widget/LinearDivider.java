package com.dalravex.assistance.commom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gap of dividerSize dp between the rows of a vertical list (or the columns of a horizontal one).
 */
public class LinearDivider extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private final int orientation;
    private final int size;

    public LinearDivider(Context context, int orientation, int dividerSize) {
        this.orientation = orientation;
        this.size = (int) (dividerSize * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) outRect.set(0, 0, 0, size);
        else outRect.set(0, 0, size, 0);
    }
}
