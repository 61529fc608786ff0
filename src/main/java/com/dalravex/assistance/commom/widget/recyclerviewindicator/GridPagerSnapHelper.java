/*
 * SnapHelper for a horizontal grid filled column by column, with row items per column and column
 * columns per page. pageStart finds the left edge of the page a child belongs to. findSnapView
 * picks the child whose page edge is nearest the list's left edge, calculateDistanceToFinalSnap
 * scrolls by that edge, and findTargetSnapPosition moves a fling at most one page. setRow and
 * setColumn must match the layout.
 */
package com.dalravex.assistance.commom.widget.recyclerviewindicator;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * 横向分页网格的 SnapHelper：每次滑动停在整页（row * column 个条目）上，一次 fling 翻一页。
 */
public class GridPagerSnapHelper extends SnapHelper {
    private int row = 1;
    private int column = 1;

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /** 条目所在页的起点相对 RecyclerView 左边的距离 */
    private int pageStart(RecyclerView.LayoutManager layoutManager, View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int width = layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        // With row 2 and column 4, position 13 lies in grid column 6, which is column 2 of its
        // page.
        int columnInPage = (layoutManager.getPosition(view) / row) % column;
        // Continuing that example: a left of 300 and a width of 100, with no margins or padding,
        // give a page start of 100, so snapping scrolls 100 px.
        return layoutManager.getDecoratedLeft(view) - lp.leftMargin - layoutManager.getPaddingLeft() - columnInPage * width;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // The vertical distance stays 0.
            out[0] = pageStart(layoutManager, targetView);
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snap = null;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(pageStart(layoutManager, child));
            // Strict less-than keeps the first child on ties.
            if (distance < min) {
                min = distance;
                snap = child;
            }
        }
        return snap;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View snap = findSnapView(layoutManager);
        if (snap == null) {
            return RecyclerView.NO_POSITION;
        }
        int pageSize = row * column;
        int page = layoutManager.getPosition(snap) / pageSize;
        int start = pageStart(layoutManager, snap);
        // A positive velocity adds a page only when the nearest page's edge is at or left of the
        // list edge; if that edge is still to the right, snapping to it is already the forward
        // move. Negative velocity mirrors this.
        if (velocityX > 0 && start <= 0) {
            page++;
        } else if (velocityX < 0 && start >= 0) {
            page--;
        }
        int position = page * pageSize;
        // A page of -1 or one past the end is clamped into 0..itemCount-1.
        return Math.max(0, Math.min(position, layoutManager.getItemCount() - 1));
    }
}
