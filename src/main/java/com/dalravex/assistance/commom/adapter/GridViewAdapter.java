/*
 * BaseAdapter for a GridView of square icon-font tiles, built from parallel icon, label and
 * optional status string lists. init measures the screen width to size the cells and pads the
 * lists in place with GlobalVariable.Devices_default placeholders so the last row is full, and
 * getCount repeats that padding. getView keeps each inflated view in a map keyed by its position
 * string, and shows placeholders as blank cells that isEnabled reports as disabled. A null status
 * list means scene tiles; otherwise tiles are devices with a state icon.
 */
package com.dalravex.assistance.commom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.utils.FontUtil;

import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private List<String> icons;
    private List<String> labels;
    /**
     * Null means scene mode; when set, it must have as many entries as icons, because getView
     * indexes it by the same position.
     */
    private List<String> status=null;
    private Context context;
    private boolean isInitialized = false;
    private FontUtil fontUtil;//自定义字体

    /**
     * Keys are the position as a decimal string; getItem returns this cached view, not a data
     * entry.
     */
    private HashMap<String, Object> cachedViews = new HashMap<String, Object>();

    /**
     * The constructors call init() with this default; setColumns calls it again, so height and
     * padding follow the new count.
     */
    private int columns = 4;

    private Typeface typeface;

    private int subHeight;
    private int height;


    /**
     * icons and labels must support add, because init appends placeholder entries to the caller's
     * own lists.
     */
    public GridViewAdapter(Activity context, List<String> icons, List<String> labels) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
        init();
    }


    public GridViewAdapter(Activity context, List<String> icons, List<String> labels, List<String> status) {
        this.status=status;
        this.context = context;
        this.icons = icons;
        this.labels = labels;
        init();
    }

    /**
     * Padding already added stays; for example, 5 icons padded to 8 for 4 columns, then set to 3
     * columns, gives 8 % 3 = 2, so one more cell is added, making 9.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        init();
    }

    public void setStatus(List<String> status) {
        this.status=status;
    }
    /**
     * This neither pads nor refreshes; padding happens on the next getCount, and the caller must
     * call notifyDataSetChanged.
     */
    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void init(){
        fontUtil = FontUtil.getInstance(context);
        typeface = FontUtil.getInstance(context).getmTypeface();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080px-wide screen with 4 columns gives (1080 - 1.5) / 4 = 269.625,
        // truncated to 269px per square cell.
        height = (int) ((dm.widthPixels - 1.5) / columns);
        subHeight = height / 5;
        addBlank();
        isInitialized = true;
    }




    //自动填充空格子
    private void addBlank() {
        // For example, 10 icons in 4 columns gives isFill 2 and toFill 2, so there are 12 cells; 8
        // icons or an empty list gives toFill 4, which returns without adding.
        int isFill = icons.size() % columns;//最后一行已有的格子数
        int toFill = columns - isFill;//补充几个空格才能刚好填充满一行
        if (toFill == columns)//刚好填充满了一行，无需补充空格
            return;
        for (int i = 0; i < toFill; i++) {
            icons.add(GlobalVariable.Devices_default);//补充空格的icon
            labels.add(GlobalVariable.Devices_default);//补充空格label
            // Status is padded only when present; all three lists must start the same length, or
            // labels and status fall out of step.
            if(status!=null){
                status.add(GlobalVariable.Devices_default);//补充空格status
            }
        }
    }

    @Override
    public int getCount() {
        // Re-padding here covers lists swapped in through setIcons or setLabels after
        // construction.
        addBlank();
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return cachedViews.get(i + "");
    }

    @Override
    public boolean isEnabled(int position) {
        // Cells holding the placeholder in either icon or label cannot be clicked.
        return !icons.get(position).equals(GlobalVariable.Devices_default) && !labels.get(position).equals(GlobalVariable.Devices_default) && super.isEnabled(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (!isInitialized)
            throw new IllegalArgumentException("adapter is not isInitialized, call init() first.");
        View v;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // With no recycled view, a view cached earlier for this position is reused before a
            // new one is inflated.
            if (cachedViews.containsKey(i + ""))
                v = (View) cachedViews.get(i + "");
            else {
                v = LayoutInflater.from(context).inflate(R.layout.gridview_item, null, false);
                cachedViews.put(i + "", v);
            }
            viewHolder.statusView = (TextView) v.findViewById(R.id.statusView);
            viewHolder.font = (TextView) v.findViewById(R.id.font_item);
            viewHolder.label = (TextView) v.findViewById(R.id.label_item);
            // Width and height are both the computed height, which makes each cell square.
            v.setLayoutParams(new AbsListView.LayoutParams(height, height));
            v.setTag(viewHolder);
            viewHolder = (ViewHolder) v.getTag();
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // A recycled view is stored under its new position, so getItem and updateSingleRow
            // find the view now showing it.
            cachedViews.put(i + "", view);
            v = view;
        }
        // Placeholder cells keep their space in the grid but show no label or icon.
        if (icons.get(i).equals(GlobalVariable.Devices_default)  || labels.get(i).equals(GlobalVariable.Devices_default)) {
            viewHolder.label.setVisibility(View.GONE);
            viewHolder.font.setVisibility(View.GONE);
        } else {
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.font.setVisibility(View.VISIBLE);
            viewHolder.label.setText(labels.get(i));
            IconStyleEntity mInconStyleEntity;
            if (status==null) {//判断status 为空 则 是场景 否则设备图标
                //  情景
                mInconStyleEntity = fontUtil.getScenesIcon(icons.get(i));
            } else {
                //  设备
                mInconStyleEntity =  fontUtil.getDevicesIcon(icons.get(i));
            }
            viewHolder.font.setText(fontUtil.getIcon(mInconStyleEntity.getNews_image()));
            viewHolder.font.setTypeface(typeface);
            viewHolder.font.setTextColor(fontUtil.getColor(mInconStyleEntity.getDef_color()));
        }
        // In scene mode, the status view is always hidden.
        if (status==null) {
            viewHolder.statusView.setVisibility(View.GONE);
        } else {
            //  设备 状态显示
            if (status.get(i).equals(GlobalVariable.Devices_default)) {
                viewHolder.statusView.setVisibility(View.GONE);
            } else {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                //根据设备判断状态图标
                String deviceState = status.get(i);
                //  设备状态逻辑处理
                IconStyleEntity mInconStyleEntity = fontUtil.getDevicesIcon(deviceState);
                viewHolder.statusView.setText(fontUtil.getIcon(mInconStyleEntity.getNews_image()));
                viewHolder.statusView.setTypeface(typeface);
                String def_color = mInconStyleEntity.getDef_color();
                viewHolder.statusView.setTextColor(fontUtil.getColor(def_color));
            }
        }
        return v;
    }

    /**
     * 更新某一个item
     * @param gridView
     * @param position
     */
    public void updateSingleRow(GridView gridView, int position) {
        // Positions outside the visible range are skipped, since they are drawn again when they
        // scroll into view.
        if (gridView != null) {
            int firstVisiblePosition = gridView.getFirstVisiblePosition();
            int lastVisiblePosition = gridView.getLastVisiblePosition();
            for (int i=firstVisiblePosition;i<=lastVisiblePosition;i++) {
                if (position == i) {
                    // getItemAtPosition calls this adapter's getItem, so the cached view for the
                    // position is passed back to getView and redrawn in place.
                    View view = (View) gridView.getItemAtPosition(position);
                    getView(position,view,gridView);
                    break;
                }
            }
        }
    }

    //  内部类，view 和 图标
    class ViewHolder {
        TextView label;
        TextView font;
        TextView statusView;
    }

}
