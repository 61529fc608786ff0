/*
 * Base RecyclerView adapter with one row layout: every row is inflated from layoutId into a
 * BaseHolder, and the count is read live from the caller's list, so subclasses only bind rows in
 * onBindViewHolder.
 */
package com.dalravex.assistance.commom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller keeps (and may change in place), rows from layoutId.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected final Context context;
    protected final int layoutId;
    /**
     * This is the same list object the caller passed, so after changing it in place the caller
     * must notify the adapter.
     */
    protected final List<T> data;

    public BaseAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and attaching the row to parent is left to RecyclerView.
        return new BaseHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
