/*
 * Shows a list of JiFenInfo points records in a BaseAdapter list. Each row is inflated from
 * item_jifen_ui, and its three TextViews are cached in a MyHolder stored as the row's tag, so
 * recycled rows skip the view lookups. A row shows the reason, the time and the points change with
 * a sign: a value that already contains "-" is shown as it is, and any other value gets a leading
 * "+".
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.JiFenInfo;
import com.fensarel.pet.utils.StringUtils;

import java.util.List;

/**
 *
 * 积分
 */
public class JiFenAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Kept by reference, so getCount and getView always read the caller's current list.
     */
    private List<JiFenInfo> jList;
    private LayoutInflater mInflater;

    public JiFenAdapter(Context mContext,List<JiFenInfo> jList) {
        this.mContext=mContext;
        this.jList=jList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return jList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MyHolder myHolder = null;
        // A new row is inflated and its holder attached only when there is no view to recycle; a
        // recycled view gives back its holder through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_jifen_ui, null, false);
            myHolder = new MyHolder();
            myHolder.tv_xingdong = (TextView) convertView.findViewById(R.id.tv_xingdong);
            myHolder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
            myHolder.tv_bianhua = (TextView) convertView.findViewById(R.id.tv_bianhua);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        myHolder.tv_xingdong.setText(jList.get(i).getReason());
        String num=jList.get(i).getGet_num();
        // Example: "-20" shows as "-20分" and "15" as "+15分". A value that StringUtils.isEmpty
        // accepts takes the else branch and also gets the plus sign.
        if (!StringUtils.isEmpty(num)&&num.contains("-")){
            myHolder.tv_bianhua.setText(jList.get(i).getGet_num()+"分");
        }else {
            myHolder.tv_bianhua.setText("+"+jList.get(i).getGet_num()+"分");
        }
        myHolder.tv_shijian.setText(jList.get(i).getGet_time());
        return convertView;
    }

    /**
     * Holds a row's three views; it lives as the row view's tag between getView calls.
     */
    class MyHolder {
        TextView tv_xingdong;
        TextView tv_shijian;
        TextView tv_bianhua;
    }
}
