/*
 * Shows already uploaded images in a grid, one cell per ImageInfo, and loads each file name
 * through the shared ImageLoader. The cell layout's root is the ImageView itself, so no holder is
 * kept.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ImageInfo;

import java.util.List;

/**
 * 测评资格申请里上传过的图片网格。
 */
public class ShenqingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ImageInfo> iList;
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ShenqingAdapter(Context mContext, List<ImageInfo> list) {
        iList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return iList.size();
    }

    @Override
    public Object getItem(int position) {
        return iList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated against parent without attaching it, so the grid applies the
            // cell's size attributes from the XML.
            convertView = mInflater.inflate(R.layout.item_shenqing, parent, false);
        }
        // The file name is passed unchanged, so it must be a URI the image loader can read. A null
        // name shows the placeholder, and loaded images are cached in memory and on disk.
        ImageLoader.getInstance().displayImage(iList.get(position).getFile_name(), (ImageView) convertView, mOptions);
        return convertView;
    }
}
