/*
 * Shows review items as cards with a cover picture, a status label and two label/value pairs whose
 * meaning depends on the flag given at construction. With flag 0, the status label is hidden and
 * both values are fixed score texts. With flag 1, the status label is shown and the values come
 * from each item's goods number and applied points. The status text follows assess_status whatever
 * the flag, and taps report the position to an optional listener.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

/**
 * 首页推荐测评适配器
 */
public class HomeTuiJianAdapter extends RecyclerView.Adapter<HomeTuiJianAdapter.Holder> {
    private Context mContext;
    private List<CePingInfo> mDatas;
    /**
     * onBindViewHolder handles only 0 and 1; other values leave the label and value texts as they
     * were inflated or recycled.
     */
    private int flag;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public HomeTuiJianAdapter(Context context, int flag, List<CePingInfo> list) {
        mContext = context;
        mDatas = list;
        this.flag = flag;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(mContext, R.layout.item_home_tuijian, null);
        Holder holder = new Holder(convertView);
        holder.tv_ceping_count = convertView.findViewById(R.id.tv_ceping_count);
        holder.tv_jifen_count = convertView.findViewById(R.id.tv_jifen_count);
        holder.tv_state = convertView.findViewById(R.id.tv_state);
        holder.tv_sqjf = convertView.findViewById(R.id.tv_sqjf);
        holder.tv_cssl = convertView.findViewById(R.id.tv_cssl);
        holder.iv_pic = convertView.findViewById(R.id.iv_pic);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // In this mode, both scores are the same fixed text for every item, and no item data is
        // read for them.
        if (flag == 0) {
            holder.tv_state.setVisibility(View.GONE);
            holder.tv_sqjf.setText("用户测评得分：");
            holder.tv_ceping_count.setText("8.9分");
            holder.tv_cssl.setText("平台测评得分：");
            holder.tv_jifen_count.setText("8.9分");
        } else if (flag == 1) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_sqjf.setText("申请积分");
            holder.tv_cssl.setText("众测数量");
            holder.tv_ceping_count.setText(mDatas.get(position).getGoods_num());
            holder.tv_jifen_count.setText(mDatas.get(position).getApply_integral());
        }

        // When the URL is empty, during loading and on failure, the cover uses the wide
        // placeholder set in mOptions.
        ImageLoader.getInstance().displayImage(mDatas.get(position).getCover_img(), holder.iv_pic, mOptions);

        int assess_status = mDatas.get(position).getAssess_status();//1申请中 2审核中 3测评中 4已结束
        // Statuses outside 1 to 4 leave the label text unchanged.
        switch (assess_status) {
            case 1:
                holder.tv_state.setText("申请中");
                break;
            case 2:
                holder.tv_state.setText("审核中");
                break;
            case 3:
                holder.tv_state.setText("测评中");
                break;
            case 4:
                holder.tv_state.setText("已结束");
                break;
        }

        // The listener is attached only if it was set before binding, and the tag carries the
        // position that is read back on tap.
        if (mOnItemClickLitener != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds a boxed Integer, which is turned back into an int through its
                    // string form.
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Views are found once in onCreateViewHolder and stored on the holder.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView tv_ceping_count, tv_jifen_count, tv_state, tv_sqjf, tv_cssl;
        ImageView iv_pic;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four. The wide default picture stands in for an
     * empty URL, during loading and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.bg_default_heng)
            .showImageOnLoading(R.mipmap.bg_default_heng)
            .showImageOnFail(R.mipmap.bg_default_heng)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
}
