/*
 * RecyclerView adapter that draws the same icon-font tile layout from parallel icon, label and
 * optional status lists, without padding them. Each setter replaces a list and calls
 * notifyDataSetChanged. A weak reference to the RecyclerView, stored in onAttachedToRecyclerView,
 * is used by the click handlers and by updateStatus. Row height depends on the size mode: 90dp in
 * volatile mode, or an equal share of the parent's height in fixed mode. Each ViewHolder binds the
 * label and icon, hides placeholder rows and refreshes the status icon; updateStatus can redo only
 * the status for one on-screen position.
 */
package com.dalravex.assistance.commom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.libzxing.DisplayUtil;
import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.utils.FontUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> {
    /**
     * In FIXED mode, row height is an equal share of the parent's inner height; any other value,
     * such as VOLATILE, uses a flat 90dp.
     */
    public static final int VIEW_SIZE_MODE_FIXED = 0x01;
    public static final int VIEW_SIZE_MODE_VOLATILE = 0x02;

    private List<String> icons;
    private List<String> labels;
    private List<String> status=null;
    private Context context;

    /**
     * Weak, so the adapter does not keep a detached RecyclerView alive; it is assigned only once
     * the adapter is attached.
     */
    private WeakReference<RecyclerView> recyclerView;

    private FontUtil fontUtil;//自定义字体

    private Typeface typeface;

    /**
     * This mode is read in onCreateViewHolder, so it affects only holders created after it is set.
     */
    private int viewSizeMode = VIEW_SIZE_MODE_FIXED;

    public RecyclerGridViewAdapter(Context context, List<String> icons, List<String> labels, List<String> status) {
        this.status = status;
        this.context = context;
        this.icons = icons;
        this.labels = labels;
        fontUtil = FontUtil.getInstance(context);
        typeface = FontUtil.getInstance(context).getmTypeface();
    }

    /**
     * With null lists, getItemCount returns 0 until setData supplies data.
     */
    public RecyclerGridViewAdapter(Context context) {
        this(context, null, null, null);
    }

    /**
     * Replaces all three lists with a single full refresh.
     */
    public void setData(List<String> icons, List<String> labels, List<String> status) {
        this.icons = icons;
        this.labels = labels;
        this.status = status;
        notifyDataSetChanged();
    }

    public void setStatus(List<String> status) {
        this.status=status;
        notifyDataSetChanged();
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setViewSizeMode(int viewSizeMode){
        this.viewSizeMode = viewSizeMode;
    }

    /**
     * Only a holder bound on screen is updated; other positions get their status on their next
     * bind.
     */
    public void updateStatus(int position){
        RecyclerView recyclerView = this.recyclerView.get();
        if(recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null)
                ((ViewHolder)holder).updateStatus(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.gridview_item, parent, false);
        // Any mode other than FIXED gets the flat 90dp height.
        if(viewSizeMode != VIEW_SIZE_MODE_FIXED)
            view.getLayoutParams().height = DisplayUtil.dip2px(context, 90);
        else {
            // 固定模式下按父布局可用高度均分
            double divider;
            // With the current "sgai" flavor, the divider is 4.5; only a "landscape" flavor uses 3
            // rows per screen.
            if ("landscape".equalsIgnoreCase(BuildConfig.FLAVOR))
                divider = 3d;
            else
                divider = 4.5d;

            // For example, a parent 900px high with no padding and 5px top and bottom margins
            // gives 900 / 4.5 = 200, minus 10 = 190px.
            view.getLayoutParams().height = (int) ((parent.getHeight() -
                    parent.getPaddingTop()-parent.getPaddingBottom())/divider )-
                    ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin -
                    ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin
            ;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(position);
    }



    @Override
    public int getItemCount() {
        // Status is not checked, so a null status list still yields rows, and the count comes from
        // icons alone.
        if(icons == null || labels == null)
            return 0;
        return icons.size();
    }


    public interface OnRecyclerItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
        /**
         * The returned value is passed back as the long-click handler's result, so returning true
         * consumes the event.
         */
        boolean onItemLongClick(RecyclerView parent, View view, int position);
    }

    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.onRecyclerItemClickListener = listener;
    }

    //  内部类，view 和 图标
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView font;
        private TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.statusView);
            font = (TextView) itemView.findViewById(R.id.font_item);
            label = (TextView) itemView.findViewById(R.id.label_item);
            // The icon typeface is set once per holder, not on each bind.
            font.setTypeface(typeface);
            statusView.setTypeface(typeface);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onRecyclerItemClickListener != null && recyclerView.get() != null) {
                        // getAdapterPosition is read at click time, so it reflects any moves since
                        // the holder was bound.
                        onRecyclerItemClickListener.onItemClick(recyclerView.get(), itemView, getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener or no RecyclerView, the long click is still consumed.
                    if(onRecyclerItemClickListener == null || recyclerView.get() == null)
                        return true;
                    return onRecyclerItemClickListener.onItemLongClick(recyclerView.get(), itemView, getAdapterPosition());
                }
            });
        }

        public void onBind(int position){
            // The label is set even for placeholder rows, which are then hidden below.
            label.setText(labels.get(position));

            IconStyleEntity mInconStyleEntity;
            // The icon lookup runs before the placeholder check, so placeholder strings are looked
            // up too.
            if (status==null) {//判断status 为空 则 是场景 否则设备图标
                //  情景
                mInconStyleEntity = fontUtil.getScenesIcon(icons.get(position));
            } else {
                //  设备
                mInconStyleEntity =  fontUtil.getDevicesIcon(icons.get(position));
            }

            if (icons.get(position).equals(GlobalVariable.Devices_default)  || labels.get(position).equals(GlobalVariable.Devices_default)) {
                // A placeholder hides the whole row, not just its label and icon as in
                // GridViewAdapter.
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                font.setText(fontUtil.getIcon(mInconStyleEntity.getNews_image()));
                font.setTextColor(fontUtil.getColor(mInconStyleEntity.getDef_color()));
            }

            // Every full bind also refreshes the status icon.
            updateStatus(position);
        }


        public void updateStatus(int position){
            // A null status list means scene rows, so the status icon is hidden.
            if (status==null) {
                statusView.setVisibility(View.GONE);
            } else {
                //  设备 状态显示
                if (status.get(position).equals(GlobalVariable.Devices_default)) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    //根据设备判断状态图标
                    String deviceState = status.get(position);
                    //  设备状态逻辑处理
                    IconStyleEntity mInconStyleEntity = fontUtil.getDevicesIcon(deviceState);
                    statusView.setText(fontUtil.getIcon(mInconStyleEntity.getNews_image()));
                    String def_color = mInconStyleEntity.getDef_color();
                    statusView.setTextColor(fontUtil.getColor(def_color));
                }
            }
        }


    }



}
