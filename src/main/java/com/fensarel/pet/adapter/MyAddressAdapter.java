/*
 * Binds addresses to list rows and routes taps to an AddressCallBack by position. Edit and delete
 * work in every mode, and select works only when flag is 1. Rows reuse views through a MyHolder in
 * the view tag, and each position is written into the tags of the three clickable views at bind
 * time. The select mark shows each item's own isSelect value, so the caller moves the choice by
 * changing those flags and refreshing the list.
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
import com.fensarel.pet.bean.AddressInfo;

import java.util.List;

/**
 * 收货地址：收货人、电话、完整地址，编辑和删除；flag 为 1（选择地址）时显示选择标记，点行即选择。
 */
public class MyAddressAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private AddressCallBack mCallBack;
    private List<AddressInfo> aList;
    private int flag;//0 普通地址管理  1 选择地址

    public MyAddressAdapter(Context mContext, AddressCallBack callBack, List<AddressInfo> list, int flag) {
        mCallBack = callBack;
        aList = list;
        this.flag = flag;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return aList.size();
    }

    @Override
    public Object getItem(int position) {
        return aList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_address, null, false);
            holder = new MyHolder();
            holder.ll_address = convertView.findViewById(R.id.ll_address);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        AddressInfo info = aList.get(position);
        holder.tv_name.setText(info.getConsignee());
        holder.tv_phone.setText(info.getPhone());
        // Province, city, district and street are joined with nothing between them.
        holder.tv_address.setText(info.getProvince_name() + info.getCity_name() + info.getArea_name() + info.getAddress());
        holder.ll_address.setTag(position);
        holder.tv_edit.setTag(position);
        holder.tv_delete.setTag(position);
        // flag is fixed for each adapter, so a reused row never carries a select listener into
        // mode 0, where no row listener is set at all.
        if (flag == 1) {
            holder.iv_select.setVisibility(View.VISIBLE);
            // The mark is set on every bind, so a reused row shows this item's state rather than
            // the previous item's.
            holder.iv_select.setImageResource(info.isSelect() ? R.mipmap.btn_choose_selected : R.mipmap.btn_choose_normal);
            holder.ll_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.selectCallBack((int) v.getTag());
                }
            });
        } else {
            holder.iv_select.setVisibility(View.GONE);
        }
        // Edit and delete are wired in both modes. Each handler reads the position from its own
        // view's tag when clicked.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.editCallBack((int) v.getTag());
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.deleteCallBack((int) v.getTag());
            }
        });
        return convertView;
    }

    class MyHolder {
        View ll_address;
        ImageView iv_select;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_address;
        TextView tv_edit;
        TextView tv_delete;
    }

    /**
     * Every position is an index into the list passed to the constructor.
     */
    public interface AddressCallBack {
        void selectCallBack(int position);

        void deleteCallBack(int position);

        void editCallBack(int position);
    }
}
