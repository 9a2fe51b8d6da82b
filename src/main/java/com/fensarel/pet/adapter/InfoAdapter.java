/*
 * Shows picked image paths in a grid, followed by an add cell until MAX paths are picked. getCount
 * and getItem both account for the extra cell, which has no item, so getItem returns null for it.
 * getView recognises the add cell by a position equal to the list size. Paths starting with http
 * load as web addresses, and all others load as local files.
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

import java.util.List;

/**
 * 申请资料的图片网格：选好的图片（本地路径或网址），最后一格是“添加”，满 9 张后不再显示。
 */
public class InfoAdapter extends BaseAdapter {
    private static final int MAX = 9;
    private LayoutInflater mInflater;
    private List<String> paths;
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public InfoAdapter(Context mContext, List<String> paths) {
        this.paths = paths;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // For example, 3 paths give 4 cells, and 9 paths give 9 cells with no add cell. More than
        // 9 paths are all shown, still with no add cell.
        return paths.size() < MAX ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shenqing, parent, false);
        }
        ImageView iv_image = (ImageView) convertView;
        if (position == paths.size()) {
            // Cancels any load still running for this view from its earlier position, so a late
            // image cannot replace the add icon in a reused cell.
            ImageLoader.getInstance().cancelDisplayTask(iv_image);
            iv_image.setImageResource(R.mipmap.btn_area_person_bitmap_add);
        } else {
            String path = paths.get(position);
            ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, iv_image, mOptions);
        }
        return convertView;
    }
}
