/*
 * Shows one name per item in a grid. updateList swaps the whole list, and the grid reads only the
 * current one.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.PetSYInfo;

import java.util.List;

/**
 * 宠物品种网格：每格一个品种名；updateList 换成狗或猫的列表。
 */
public class PetLXAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PetSYInfo> pList;

    public PetLXAdapter(Context mContext, List<PetSYInfo> list) {
        pList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Shows the given list from now on and redraws.
     */
    public void updateList(List<PetSYInfo> list) {
        // The old list is replaced, not copied into. From here the adapter holds the caller's new
        // list by reference.
        pList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int position) {
        return pList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so tv_name is looked up again on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pet_leixing, null, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(pList.get(position).getName());
        return convertView;
    }
}
