/*
 * Feeds a ListView from a list of SettingData, one row per entry showing its name and value in the
 * item_daikin_air layout. The list is held by reference: setList swaps it and calls
 * notifyDataSetChanged to redraw, and getCount, getItem and getView all read whichever list is
 * current. A tap on a row goes to the single listener set through setOnSettingClickListener.
 */
package com.dalravex.assistance.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalravex.assistance.R;

import java.util.List;

/**
 * Rows of the air conditioner's settings; a row tap asks the listener to change that setting.
 */
public class LvAdapterDaikinAir extends BaseAdapter {
    private final Context context;
    private List<SettingData> list;
    private OnSettingClickListener listener;

    public LvAdapterDaikinAir(Context context, List<SettingData> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<SettingData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's index doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daikin_air, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_setting_name)).setText(list.get(position).getSettingName());
        ((TextView) convertView.findViewById(R.id.tv_setting_value)).setText(list.get(position).getSettingValue());
        // Set again on every bind, because a recycled row would otherwise keep the position of the
        // item it showed before; with no listener set, the tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSetting(position, list);
            }
        });
        return convertView;
    }

    public interface OnSettingClickListener {
        void onSetting(int position, List<SettingData> list);
    }
}
