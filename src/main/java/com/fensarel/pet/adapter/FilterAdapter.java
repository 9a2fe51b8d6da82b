/*
 * Shows filter categories as items that take their name from FilterInfo and show the bg view only
 * while the item is selected. When a listener has been set, tapping an item reports its position
 * to that listener. Selection is only read here and never changed.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.FilterInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

/**
 * 分类筛选适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyHolder> {
    private LayoutInflater mInflater;
    private List<FilterInfo> fList;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * This must be called before items are bound, because items bound while no listener is set get
     * no click handler.
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public FilterAdapter(Context context, List<FilterInfo> list) {
        fList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_filter_ui, null);
        MyHolder viewHolder = new MyHolder(view);
        viewHolder.iv_pic = view.findViewById(R.id.iv_pic);
        viewHolder.bg = view.findViewById(R.id.bg);
        viewHolder.tv_name = view.findViewById(R.id.tv_name);
        viewHolder.rl_filter = view.findViewById(R.id.rl_filter);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.tv_name.setText(fList.get(position).getName());
        // Visibility is set in both branches because recycled holders keep the previous item's
        // state.
        if (fList.get(position).isSelected()) {
            holder.bg.setVisibility(View.VISIBLE);
        } else {
            holder.bg.setVisibility(View.GONE);
        }

        if (mOnItemClickLitener != null) {
            // The position is written to the tag on each bind and read back on tap, so the
            // reported index matches the item's latest binding.
            holder.rl_filter.setTag(position);
            holder.rl_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds a boxed Integer, which is turned back into an int through its
                    // string form.
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return fList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        View bg;
        TextView tv_name;
        RelativeLayout rl_filter;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }
}
