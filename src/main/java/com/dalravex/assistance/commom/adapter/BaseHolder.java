/*
 * ViewHolder that caches child views in a SparseArray keyed by id, so repeated binds skip
 * findViewById; setTvText builds on findView and returns the holder for chaining.
 */
package com.dalravex.assistance.commom.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder that finds its views by id once.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The id must name a TextView, otherwise the cast throws ClassCastException.
     */
    public BaseHolder setTvText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }
}
