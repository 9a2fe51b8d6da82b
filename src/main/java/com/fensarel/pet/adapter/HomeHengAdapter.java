/*
 * Feeds a RecyclerView with report categories, one title per item, and forwards item clicks to an
 * optional listener with the item's position. The holder caches the title view, so binding only
 * sets text. The list is held by reference, so the owner must call a notify method after changing
 * it.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.BaoGaoCategoryInfo;

import java.util.List;

/**
 * 首页横向的报告分类，点一项回调它的位置。
 */
public class HomeHengAdapter extends RecyclerView.Adapter<HomeHengAdapter.MyHolder> {
    private LayoutInflater mInflater;
    private List<BaoGaoCategoryInfo> cList;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public HomeHengAdapter(Context mContext, List<BaoGaoCategoryInfo> list, OnItemClickLitener onItemClickLitener) {
        mInflater = LayoutInflater.from(mContext);
        cList = list;
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent without attaching it, so the item layout's size
        // attributes are applied as RecyclerView params.
        View view = mInflater.inflate(R.layout.item_home_heng, parent, false);
        MyHolder holder = new MyHolder(view);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.tv_title.setText(cList.get(position).getTitle());
        // With a null listener no click handler is set, and the items are not clickable.
        if (mOnItemClickLitener != null) {
            // The position goes into the tag at bind time. A new handler is set on each bind,
            // replacing the one left from the view's previous position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, (int) v.getTag());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }
}
