/*
 * ListView adapter over SortModel rows: each row shows the model's data and, on the first row of
 * each starting letter only, a letter header. The header test uses getPositionForSection, so rows
 * must be grouped by letter to get one header per group.
 */
package com.dalravex.assistance.commom.widget.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalravex.assistance.R;

import java.util.List;

/**
 * 排序列表：每个首字母的第一行带字母标题
 */
public class SortAdapter extends BaseAdapter {

    private List<SortModel> list;
    private final Context context;

    public SortAdapter(List<SortModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * The list reference is replaced rather than copied, so later changes by the caller show only
     * after another notify.
     */
    public void updateData(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and header visibility is set every time so a reused row does
        // not keep its old header state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        SortModel model = list.get(position);
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
        tvLetter.setText(model.getPrimalLetter());
        // This is a linear scan per row, so each bound row costs up to one pass over the list.
        tvLetter.setVisibility(getPositionForSection(model.getPrimalLetter().charAt(0)) == position ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_sort_name)).setText(model.getData());
        return convertView;
    }

    /** 首字母为 section 的第一行，没有时 -1 */
    public int getPositionForSection(int section) {
        // Compares the first char of each row's letter with section as a char code; returns -1
        // when no row starts with it.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getPrimalLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
