package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ImageItem;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ViewHolder> {
    /**
     * Starts empty, so the grid shows only the camera cell until updateData gives it data.
     */
    private List<ImageItem> dataList = new ArrayList<ImageItem>();
    private LayoutInflater mInflater;
    /**
     * Read at bind time with contains(), so the marks reflect this list as it was when each cell
     * was last bound; the caller must trigger a rebind after changing it.
     */
    private List<String> chooseImages;
    /**
     * Fixed at construction: 0 turns on the selection marks, and any other value hides them.
     */
    private int flag;
    private DisplayImageOptions mOptions;
    private OnItemClickLitener mOnItemClickLitener;

    public PhotoGridAdapter(Context mContext, List<String> chooseImages, int flag) {
        mInflater = LayoutInflater.from(mContext);
        this.chooseImages = chooseImages;
        this.flag = flag;
        // Every load state (loading, empty URI, failure) shows the same placeholder. Images are
        // cached on disk but not in memory, decoded as RGB_565 (2 bytes per pixel instead of 4 for
        // ARGB_8888) and scaled EXACTLY to the target view.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_moren_picture_big)
                .showImageForEmptyUri(R.mipmap.img_moren_picture_big)
                .showImageOnFail(R.mipmap.img_moren_picture_big)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }



    /**
     * Non-null data is kept by reference, not copied. For null, the list held at that moment is
     * cleared in place, so if it is a list the caller passed earlier, the caller's list is emptied
     * too. In both cases the whole grid is redrawn.
     */
    public void updateData(List<ImageItem> data) {
        if(data == null) {
            this.dataList.clear();
        } else {
            this.dataList = data;
        }
        notifyDataSetChanged();
    }



    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_photo_grid, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv = (ImageView) view.findViewById(R.id.image);
        viewHolder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        String imagePath;
        // Position 0 never touches dataList, so it works even when the list is empty.
        if(position == 0) {
            // first cell shows the camera entry
            imagePath = "drawable://" + R.mipmap.icon_photo_camera;
            ImageLoader.getInstance().displayImage(imagePath, viewHolder.iv, mOptions);
            viewHolder.iv_select.setVisibility(View.GONE);
        } else {
            if(flag == 0) {
                viewHolder.iv_select.setVisibility(View.VISIBLE);
                // Photo cells are offset by one for the camera cell; for example, position 3 binds
                // dataList.get(2).
                if(chooseImages.contains(dataList.get(position - 1).getImagePath())) {
                    viewHolder.iv_select.setImageResource(R.mipmap.btn_choose_selected);
                } else {
                    viewHolder.iv_select.setImageResource(R.mipmap.btn_choose_normal);
                }
            } else {
                viewHolder.iv_select.setVisibility(View.GONE);
            }
            imagePath = "file://"+dataList.get(position - 1).getImagePath();
            ImageLoader.getInstance().displayImage(imagePath, viewHolder.iv, mOptions);
        }
        // Both tags are set again on every bind, so a recycled holder reports its current
        // position. With no listener, neither view gets a handler.
        if (mOnItemClickLitener != null)
        {
            viewHolder.iv_select.setTag(position);
            viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int textTag = Integer.valueOf(String.valueOf(view.getTag()));
                    mOnItemClickLitener.onItemClick(view, textTag);// 1.回调监听
                }
            });
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int textTag = Integer.valueOf(String.valueOf(view.getTag()));
                    mOnItemClickLitener.onItemClick(view, textTag);// 1.回调监听
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: three images give four cells, and an empty list still gives one, the camera
        // cell.
        return dataList.size() + 1;
    }


    /**
     * Static, so holders keep no reference to the adapter; its fields are filled in
     * onCreateViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private ImageView iv_select;

        ViewHolder(View v) {
            super(v);
        }
    }
}
