/*
 * Shows topic labels as items in a RecyclerView, each made of an icon loaded by URL through
 * ImageLoader and a label name, one item per AreaDynamicLabel in the list passed to the
 * constructor. A click on an item goes to the OnItemClickLitener with that item's position, read
 * back from the view tag at click time.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaFragmentHuatiAdapter extends RecyclerView.Adapter<AreaFragmentHuatiAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaDynamicLabel> labels;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Only rows bound after this call get click handlers; rows already on screen need a rebind.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public AreaFragmentHuatiAdapter(Context mContext, List<AreaDynamicLabel> datas) {
        if (datas == null) {
            throw new IllegalArgumentException("mDatas must not be null");
        }
        mInflater = LayoutInflater.from(mContext);
        // Kept by reference, so the caller's later changes to the list show only after this
        // adapter is notified.
        labels = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied to the
        // item.
        View view = mInflater.inflate(R.layout.item_area_huati, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ImageLoader.getInstance().displayImage(labels.get(position).getLabel_icon(), viewHolder.iv_item);
        viewHolder.tv_title.setText(labels.get(position).getLabel_name());
        if (mOnItemClickLitener != null) {
            // The position is read from the tag, not from the captured parameter, so clicks follow
            // the holder's latest bind.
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

        ImageView iv_item;
        TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
