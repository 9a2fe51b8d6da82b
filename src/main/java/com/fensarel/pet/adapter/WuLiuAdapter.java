/*
 * Shows tracking steps from a caller-held list, one row per step with its text and time. Row 0 is
 * drawn in blue and every other row in dark grey.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.WuLiuInfo;

import java.util.List;

/**
 * 物流跟踪：每行一步（内容和时间），最新的一步在最上面并高亮。
 */
public class WuLiuAdapter extends BaseAdapter {
    private Context mContext;
    private List<WuLiuInfo> wList;
    private LayoutInflater mInflater;

    public WuLiuAdapter(Context mContext, List<WuLiuInfo> wList) {
        this.mContext = mContext;
        this.wList = wList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return wList.size();
    }

    @Override
    public Object getItem(int position) {
        return wList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled through a holder, so the two text lookups run once per created
        // view.
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_wuliu, null, false);
            holder = new MyHolder();
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        holder.tv_context.setText(wList.get(position).getContext());
        holder.tv_time.setText(wList.get(position).getTime());
        // The colour is set on every bind, not only for row 0, because a recycled view that last
        // showed row 0 would otherwise stay blue at another position. For example, at position 0
        // the text gets blue_815ae9, and at position 3 it gets black_333333.
        holder.tv_context.setTextColor(mContext.getResources().getColor(
                position == 0 ? R.color.blue_815ae9 : R.color.black_333333));
        return convertView;
    }

    class MyHolder {
        TextView tv_context;
        TextView tv_time;
    }
}
