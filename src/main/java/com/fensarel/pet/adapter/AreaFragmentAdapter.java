/*
 * Shows posts as tiles in a RecyclerView. Each tile has a cover image sized to a fixed width, a
 * play mark for video posts, text, the author's avatar and name, and a like icon and count. The
 * constructor computes one tile width for all rows. onCreateViewHolder looks up the child views
 * once per holder, and onBindViewHolder fills them from the AreaInfo at that position. Clicks on
 * three areas of a tile all go to one OnItemClickLitener with the same position, so the receiver
 * tells them apart by the clicked view.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaFragmentAdapter extends RecyclerView.Adapter<AreaFragmentAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaInfo> areaInfos;
    private OnItemClickLitener mOnItemClickLitener;
    private DisplayImageOptions mOptions;
    /**
     * Pixel width given to every cover image. It is computed once in the constructor and reused to
     * derive each image's height.
     */
    private int baseWidth = 0;

    /**
     * Must be set before rows are bound. onBindViewHolder attaches click handlers only when a
     * listener is present at bind time, so rows already on screen get none until they are rebound.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return areaInfos.size();
    }

    public AreaFragmentAdapter(Context context, List<AreaInfo> areaInfos) {
        // The list is kept by reference, not copied, so the caller's later changes to it show only
        // after this adapter is notified.
        if (areaInfos == null) {
            throw new IllegalArgumentException("AreaInfo must not be null");
        }
        int width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
        // Half the screen width minus twice base_14. The int cast applies to the dimension before
        // doubling. For example, a 1080-pixel screen with base_14 at 28 pixels gives 540 - 56 =
        // 484.
        baseWidth = (width / 2) - (int) context.getResources().getDimension(R.dimen.base_14) * 2;
        mInflater = LayoutInflater.from(context);
        this.areaInfos = areaInfos;
        // One placeholder covers an empty URL, loading and failure. RGB_565 uses two bytes per
        // pixel and no alpha, and IN_SAMPLE_INT subsamples large covers by an integer factor.
        // Covers are cached both in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_shu)
                .showImageOnLoading(R.mipmap.bg_default_shu)
                .showImageOnFail(R.mipmap.bg_default_shu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching keeps the layout root's layout_
        // attributes; RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.gridview_item_area_fragment, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.iv_video = (ImageView) view.findViewById(R.id.iv_video);
        viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.ll_info = view.findViewById(R.id.ll_info);
        viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.ll_zan = view.findViewById(R.id.ll_zan);
        viewHolder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        viewHolder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        AreaInfo info = areaInfos.get(position);
        // Sizing runs before the image load, so the tile already has its final size while the
        // placeholder shows.
        settingImageView(viewHolder.iv_image,
                DataTypeSwitch.strToInt(info.getFile_width()),
                DataTypeSwitch.strToInt(info.getFile_height()));
        ImageLoader.getInstance().displayImage(info.getCover_img(),
                viewHolder.iv_image, mOptions);
        // type "2" marks a video entry
        if (TextUtils.isEmpty(info.getType()) || !info.getType().equals("2")) {
            viewHolder.iv_video.setVisibility(View.GONE);
        } else {
            viewHolder.iv_video.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_content.setText(info.getContent());
        ImageLoader.getInstance().displayImage(info.getAvatar(), viewHolder.iv_head);
        viewHolder.tv_name.setText(info.getNickname());
        // Only the exact string "1" selects the filled like icon; null, empty or any other value
        // gets the normal icon. Both branches set an icon, so a recycled holder never keeps the
        // previous row's state.
        if (!TextUtils.isEmpty(info.getIs_praise()) && info.getIs_praise().equals("1")) {
            viewHolder.iv_zan.setImageResource(R.mipmap.icon_area_head_item_zan_selected);
        } else {
            viewHolder.iv_zan.setImageResource(R.mipmap.icon_area_head_item_zan_normal);
        }
        viewHolder.tv_zan.setText(info.getPraise_num());
        // The position goes into each view's tag and the handlers read it back on click, so a
        // recycled holder reports the position of its latest bind.
        if (mOnItemClickLitener != null) {
            viewHolder.ll_info.setTag(position);
            viewHolder.ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
            viewHolder.ll_zan.setTag(position);
            viewHolder.ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        ImageView iv_video;
        TextView tv_content;
        View ll_info;
        ImageView iv_head;
        TextView tv_name;
        View ll_zan;
        ImageView iv_zan;
        TextView tv_zan;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Width is always baseWidth, and height keeps the source aspect ratio. The multiplication runs
     * before the division, so integer truncation happens once. For an 800x600 source and a
     * baseWidth of 484, height is 484 * 600 / 800 = 363. A zero width or height sets height to 0,
     * and that check also keeps the division from dividing by zero.
     */
    private void settingImageView(ImageView view, int width, int height) {
        ViewGroup.LayoutParams para = null;
        para = view.getLayoutParams();
        if (width == 0 || height == 0) {
            para.width = baseWidth;
            para.height = 0;
        } else {
            para.width = baseWidth;
            para.height = baseWidth * height / width;
        }
        view.setLayoutParams(para);
    }
}
