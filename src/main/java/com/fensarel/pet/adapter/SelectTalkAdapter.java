/*
 * Lists topics, showing each name between # marks with a check mark taken from the item's own
 * selected flag. This adapter never changes the selection: the caller flips isSelected on the
 * items and refreshes the list. Rows reuse views through a MyHolder in the view tag.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.SelectTalkInfo;

import java.util.List;

/**
 * 选择话题：每行一个话题名，选中的打勾。
 */
public class SelectTalkAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SelectTalkInfo> sList;

    public SelectTalkAdapter(Context mContext, List<SelectTalkInfo> list) {
        sList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public Object getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_talk, null, false);
            holder = new MyHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // For example, the label cat shows as #cat#.
        holder.tv_name.setText("#" + sList.get(position).getLabel_name() + "#");
        // The mark is set on every bind, so a reused row does not keep the previous item's mark.
        holder.iv_select.setImageResource(sList.get(position).isSelected()
                ? R.mipmap.btn_choose_selected : R.mipmap.btn_choose_normal);
        return convertView;
    }

    class MyHolder {
        TextView tv_name;
        ImageView iv_select;
    }
}
