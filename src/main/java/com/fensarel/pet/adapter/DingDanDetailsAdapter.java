/*
 * Shows each item of one order as a row with its picture, name, first spec, unit price and
 * quantity, read from the given list by position. The flag chosen at construction sets the price
 * format for every row: 2 gives rounded points, and any other value gives the price string after a
 * currency sign. Rows are recycled through a holder kept in the view's tag.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.utils.ArithUtils;

import java.util.List;

/**
 * 订单详情
 */
public class DingDanDetailsAdapter extends BaseAdapter {
    /**
     * This is the caller's list, held by reference; getCount returns its current size.
     */
    private List<GoodInfo> gList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int flag;


    public DingDanDetailsAdapter(Context context, List<GoodInfo> list, int flag) {
        mInflater = LayoutInflater.from(context);
        gList = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return gList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHoder holder;
        // Views are looked up once when a row is inflated, and are then reused from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dingdan_details_ui, null, false);
            holder = new MyHoder();
            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.tv_sp_name = convertView.findViewById(R.id.tv_sp_name);
            holder.tv_sp_guige = convertView.findViewById(R.id.tv_sp_guige);
            holder.tv_jiage = convertView.findViewById(R.id.tv_jiage);
            holder.tv_shuliang = convertView.findViewById(R.id.tv_shuliang);

            convertView.setTag(holder);
        } else {
            holder = (MyHoder) convertView.getTag();
        }
        // Through mOptions, the same placeholder picture covers a missing URL, loading and
        // failure.
        ImageLoader.getInstance().displayImage(gList.get(position).getCover_img(), holder.iv_pic, mOptions);
        holder.tv_sp_name.setText(gList.get(position).getGoods_name());
        // Only the first spec pair is shown. With none, the spec text is cleared.
        List<SpecInfo> sl = gList.get(position).getAttr();
        if (sl != null && sl.size() > 0) {
            holder.tv_sp_guige.setText(sl.get(0).getAttr_key() + ":" + sl.get(0).getAttr_val());
        } else {
            holder.tv_sp_guige.setText("");
        }
        if (flag == 2) {
            // For example, a price string of "99.5" is shown as 积分：100, since Math.round rounds
            // half up.
            holder.tv_jiage.setText("积分：" + Math.round(ArithUtils.stringToDouble(gList.get(position).getGoods_price())));
        } else {
            holder.tv_jiage.setText("￥：" + gList.get(position).getGoods_price());
        }

        // The quantity string is shown as given, with an x in front.
        holder.tv_shuliang.setText("x" + gList.get(position).getGoods_num());
        return convertView;
    }

    /**
     * Built once per adapter instance. Images are cached in memory and on disk and decoded as
     * RGB_565 with whole-number downsampling.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Keeps the looked-up views so that binding a recycled row only sets values.
     */
    class MyHoder {
        ImageView iv_pic;
        TextView tv_sp_name, tv_sp_guige, tv_jiage, tv_shuliang;

    }
}
