/*
 * Binds goods to grid cells showing the picture, name and point price. Views are reused through a
 * MyHolder stored in each cell's tag. Images load through the shared ImageLoader, using one
 * options object built for each adapter.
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

import java.util.List;

/**
 * 积分商城网格：商品图、名字、所需积分。
 */
public class JiFenStoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<GoodInfo> gList;
    /**
     * RGB_565 takes two bytes a pixel instead of four and has no alpha channel. IN_SAMPLE_INT lets
     * the decoder shrink the bitmap by a whole-number factor toward the view size. Together these
     * cut the memory used by many cells, but transparent parts of a picture are lost.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public JiFenStoreAdapter(Context mContext, List<GoodInfo> list) {
        gList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return gList.size();
    }

    @Override
    public Object getItem(int position) {
        return gList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            // With a null parent the root's layout_width and layout_height from the XML are not
            // applied, so the grid gives the cell its default params.
            convertView = mInflater.inflate(R.layout.item_jifen_store, null, false);
            holder = new MyHolder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        GoodInfo info = gList.get(position);
        ImageLoader.getInstance().displayImage(info.getCover_img(), holder.iv_pic, mOptions);
        holder.tv_name.setText(info.getGoods_name());
        // The prefix is followed by the raw point value, so 120 shows as 积分：120.
        holder.tv_jifen.setText("积分：" + info.getIntgeral_price());
        return convertView;
    }

    class MyHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_jifen;
    }
}
