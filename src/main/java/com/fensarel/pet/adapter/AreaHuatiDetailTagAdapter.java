/*
 * Lists label names as text items in a RecyclerView, one item per AreaDynamicLabel.
 * AreaHuatiDetailAdapter creates one of these for the horizontal tag row of its detail page,
 * rebuilding it on each bind of that row. A click reports the item's position, read back from the
 * view tag set during binding.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaHuatiDetailTagAdapter extends RecyclerView.Adapter<AreaHuatiDetailTagAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaDynamicLabel> labels;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public AreaHuatiDetailTagAdapter(Context mContext, List<AreaDynamicLabel> datas) {
        // Only null is rejected; an empty list is allowed and simply gives no items.
        if (datas == null) {
            throw new IllegalArgumentException("AreaDynamicLabel must not be null");
        }
        mInflater = LayoutInflater.from(mContext);
        // Kept by reference, so later changes to the list show only after this adapter is
        // notified.
        labels = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching keeps the item's layout params from its
        // XML inside the horizontal list.
        View view = mInflater.inflate(R.layout.item_area_huati_detail_tag, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_item = (TextView) view.findViewById(R.id.tv_item);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.tv_item.setText(labels.get(position).getLabel_name());
        // Handlers are attached only if a listener was set before this bind. The tag is refreshed
        // on every bind, so a recycled item reports its current position.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_item;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
