/*
 * Shows the label name of each SelectTalkInfo as one item in a RecyclerView, read from the list by
 * position, with no click handling.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.SelectTalkInfo;

import java.util.List;

/**
 * 发布分享标签适配器
 */
public class FaBuBiaoQianAdapter extends RecyclerView.Adapter<FaBuBiaoQianAdapter.MyHolder> {
    private Context mContext;
    private List<SelectTalkInfo> sList;

    public FaBuBiaoQianAdapter(Context context, List<SelectTalkInfo> list) {
        mContext = context;
        sList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the root is null, the layout attributes on the item's root are not applied when
        // it is inflated.
        View view = View.inflate(mContext, R.layout.item_fabu_biaoqian, null);
        MyHolder viewHolder = new MyHolder(view);
        // The label view is looked up once here, so binding only sets its text.
        viewHolder.tv_biaoqian = view.findViewById(R.id.tv_biaoqian);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {
        myHolder.tv_biaoqian.setText(sList.get(position).getLabel_name());
    }

    @Override
    public int getItemCount() {
        // The list is the caller's own, so this returns its size after any change the caller has
        // made.
        return sList.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_biaoqian;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }
}
