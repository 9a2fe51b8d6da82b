/*
 * Lists image buckets, each with a cover, a name and an image count, reusing views through a
 * MyHolder in the row tag. The cover is the bucket's first image, loaded from disk through the
 * shared ImageLoader.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ImageBucket;

import java.util.List;

/**
 * 相册列表：每行一个相册，封面是它的第一张图，后面是名字和张数。
 */
public class PhotoAlbumListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ImageBucket> bList;
    /**
     * Unlike the other adapters, this one has no disk cache. The covers are local files already,
     * so only decoded bitmaps are kept, in memory.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .build();

    public PhotoAlbumListAdapter(Context mContext, List<ImageBucket> list) {
        bList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return bList.size();
    }

    @Override
    public Object getItem(int position) {
        return bList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo_album, null, false);
            holder = new MyHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        ImageBucket bucket = bList.get(position);
        // getImages must not return null. An empty bucket shows 0张 and a null cover.
        int count = bucket.getImages().size();
        holder.tv_name.setText(bucket.getName());
        holder.tv_count.setText(count + "张");
        String cover = count > 0 ? "file://" + bucket.getImages().get(0).getImagePath() : null;
        ImageLoader.getInstance().displayImage(cover, holder.iv_cover, mOptions);
        return convertView;
    }

    class MyHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_count;
    }
}
