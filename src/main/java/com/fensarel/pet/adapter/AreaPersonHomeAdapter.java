/*
 * Shows a person's posts as rows with a time, a cover image, text and a video marker, plus a
 * delete icon that is made visible when the list is the viewer's own. The constructor rejects a
 * null list, keeps it by reference and stores the isMyself flag, which onCreateViewHolder applies
 * once per holder. onBindViewHolder fills each row from the AreaInfo at its position and sends
 * delete-icon and whole-row taps to the listener set through setOnItemClickLitener.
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
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaPersonHomeAdapter extends RecyclerView.Adapter<AreaPersonHomeAdapter.ViewHolder> {
    /**
     * This flag is read only in onCreateViewHolder and nothing here changes it after construction,
     * so it decides the delete icon for every holder.
     */
    private boolean isMyself = false;
    private LayoutInflater mInflater;
    private List<AreaInfo> areaInfos;
    private DisplayImageOptions mOptions;

    public AreaPersonHomeAdapter(Context context, List<AreaInfo> areaInfos, boolean isMyself) {
        if (areaInfos == null) {
            throw new IllegalArgumentException("AreaInfo must not be null");
        }
        mInflater = LayoutInflater.from(context);
        this.areaInfos = areaInfos;
        this.isMyself = isMyself;
        // The square placeholder covers loading, an empty URL and failure. RGB_565 decoding and
        // integer down-sampling lower the memory each cover bitmap uses.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_fang)
                .showImageOnLoading(R.mipmap.bg_default_fang)
                .showImageOnFail(R.mipmap.bg_default_fang)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;//分割线
        TextView tv_time;// 时间
        ImageView tv_del; // 删除 要求 自己可见 其他人不可见
        ImageView iv_image; //内容图片
        ImageView iv_video; //视频标识 type为2时显示
        TextView tv_content; //内容
        ViewHolder(View v) {
            super(v);
        }

    }

    @Override
    public int getItemCount() {
        return areaInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.listview_item_area_person_home, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.view = view.findViewById(R.id.view);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_del = (ImageView) view.findViewById(R.id.tv_del);
        viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.iv_video = (ImageView) view.findViewById(R.id.iv_video);
        viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        //判断是否自己
        if (isMyself) {
            viewHolder.tv_del.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Here, unlike the fans list, the top view shows only on the first row and is hidden on
        // all others. Both branches are set because holders are reused.
        if (position == 0) {
            viewHolder.view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view.setVisibility(View.GONE);
        }

        AreaInfo areaInfo = areaInfos.get(position);
        viewHolder.tv_time.setText(areaInfo.getCreate_time());
        ImageLoader.getInstance().displayImage(areaInfo.getCover_img(), viewHolder.iv_image,mOptions);
        // The type is compared as a string: only "2" shows the video marker, and null, empty or
        // any other value hides it.
        if(!TextUtils.isEmpty(areaInfo.getType())&&areaInfo.getType().equals("2")){
            viewHolder.iv_video.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_video.setVisibility(View.GONE);
        }

        viewHolder.tv_content.setText(areaInfo.getContent());
        // Listeners are attached only when one was set before binding. The delete icon and the
        // whole row both report the same position, so the receiver must tell them apart by the
        // view passed in.
        if (mOnItemClickLitener != null) {
            viewHolder.tv_del.setTag(position);
            viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });

            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });


        }
    }

}
