/*
 * Binds a list of ScenesEntity items to square grid cells, each showing an icon glyph drawn with
 * FontUtil's typeface above a text label. onAttachedToRecyclerView keeps a weak reference to the
 * host RecyclerView, and onCreateViewHolder reads it to size each cell as the RecyclerView width
 * divided by the column count, minus margins. Attachment therefore has to happen before holders
 * are created. Clicks go to the optional listener along with the adapter position. A null entry in
 * the list hides its cell.
 */
package com.dalravex.assistance.home.zyt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.utils.FontUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneHolder> {


    private Context context;

    private List<ScenesEntity> data;

    private OnRecyclerItemListener itemListener;

    /**
     * A weak reference, so the adapter does not keep the RecyclerView reachable after it is gone.
     */
    private WeakReference<RecyclerView> recyclerView;


    private FontUtil fontUtil;

    /**
     * Recomputed in every onCreateViewHolder while the RecyclerView is still reachable, so a value
     * passed to setItemWidth only lasts until the next holder is created.
     */
    private int itemWidth;

    /**
     * Divisor for the cell width; a column count of zero would throw ArithmeticException in
     * onCreateViewHolder.
     */
    private int column;   //列数


    public SceneAdapter(@NotNull Context context, @NotNull List<ScenesEntity> data,int column) {
        this.context = context;
        this.data = data;
        this.fontUtil = FontUtil.getInstance(context);
        this.column=column;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public List<ScenesEntity> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @NotNull
    @Override
    public SceneAdapter.SceneHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false);
        RecyclerView recycler = recyclerView.get();
        // If the RecyclerView has been collected, the cell keeps the size given in its XML layout.
        if (recycler != null) {
            // Integer division drops the remainder: a width of 1080 with 4 columns gives 270, and
            // with 7 columns gives 154 (1078 in total).
            setItemWidth(recycler.getWidth() /column);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // Height comes from the same itemWidth, so cells are square apart from their margins;
            // for example, 270 minus 8 left and 8 right gives a width of 254.
            layoutParams.width = itemWidth - layoutParams.rightMargin - layoutParams.leftMargin;
            layoutParams.height = itemWidth - layoutParams.topMargin - layoutParams.bottomMargin;
        }
        return new SceneHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneAdapter.SceneHolder holder, int position) {
        holder.onBind(position);
    }


    public void setItemListener(OnRecyclerItemListener itemListener) {
        this.itemListener = itemListener;
    }

    class SceneHolder extends RecyclerView.ViewHolder {


        TextView tvFont;
        TextView tvLabel;

        public SceneHolder(View view) {
            super(view);
            tvFont = (TextView) view.findViewById(R.id.font_item);
            tvLabel = (TextView) view.findViewById(R.id.label_item);

            // Set once per holder, because the typeface does not change between bindings.
            tvFont.setTypeface(FontUtil.getInstance(context).getmTypeface());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item
                        // has been removed and layout has not caught up yet, so listeners may
                        // receive -1.
                        itemListener.onItemClick(v, getAdapterPosition());
                    }
                }

            });

        }


        public void onBind(int position) {
            // Holders are recycled, so the VISIBLE set in the else branch is needed to undo a GONE
            // left over from an earlier null entry.
            if (getData().get(position) == null) {

                itemView.setVisibility(View.GONE);


            } else {

                // Two lookups: the entity's icon key goes through getIcon, the result selects an
                // IconStyleEntity, and that entity's news image goes through getIcon again to
                // produce the glyph text.
                String icon = fontUtil.getIcon(getData().get(position).getIcon());
                IconStyleEntity scenesIcon = fontUtil.getScenesIcon(icon);
                tvFont.setText(FontUtil.getInstance(context).getIcon(scenesIcon.getNews_image()));

                tvLabel.setText(getData().get(position).getLabel());


                itemView.setVisibility(View.VISIBLE);
            }

        }


    }

    interface OnRecyclerItemListener {
        void onItemClick(View view, int position);
    }
}
