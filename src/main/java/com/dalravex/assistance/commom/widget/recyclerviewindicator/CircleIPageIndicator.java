/*
 * Page-dot indicator for a horizontally paged RecyclerView. It redraws on each scroll of the
 * attached list. On each draw it computes the page count from the adapter size, span count and
 * columns per page, and the current page from the scroll offset, then draws that many dots in a
 * centred row with the current one filled.
 */
package com.dalravex.assistance.commom.widget.recyclerviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向分页 RecyclerView 的页码圆点：每页一个圆，当前页填充。
 */
public class CircleIPageIndicator extends View {
    private RecyclerView recyclerView;
    private int pageColumn = 1;
    private float radius = 8;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any scroll only invalidates; the page itself is recomputed in onDraw.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public CircleIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.BLUE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaching from the old list stops that list from redrawing this view.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        invalidate();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = pageColumn;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius changes the height onMeasure returns, hence requestLayout rather than
        // invalidate.
        requestLayout();
    }

    /** 页数 = 总列数 / 每页列数（向上取整） */
    public int getPageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        // With a non-grid manager each item counts as one column.
        int span = 1;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            span = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        // Both divisions round up: 20 items with span 2 give 10 columns, and pageColumn 4 then
        // gives 3 pages.
        int columns = (recyclerView.getAdapter().getItemCount() + span - 1) / span;
        return (columns + pageColumn - 1) / pageColumn;
    }

    public int getCurrentPage() {
        int width = recyclerView == null ? 0 : recyclerView.getWidth();
        // One page is one list width, rounded: with width 1080 an offset of 600 gives page 1, so
        // the dot moves halfway through a swipe.
        return width == 0 ? 0 : Math.round((float) recyclerView.computeHorizontalScrollOffset() / width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is four radii (the dot's diameter plus one radius of space on each side) plus
        // padding; the width follows the parent's spec.
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        int current = getCurrentPage();
        // Centres are three radii apart, leaving one radius between neighbours: radius 8 with 3
        // dots spans 48 between the outer centres, and x starts at (width - 48) / 2 to centre the
        // row.
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
