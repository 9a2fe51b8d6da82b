/*
 * Lists evaluation reports as rows with a cover image, a title, platform and user scores, and two
 * labels. The list from the constructor is kept by reference without a null check, and
 * getItemCount calls size() on it. onCreateViewHolder looks up the row views once, and
 * onBindViewHolder fills them from the BaoGaoInfo at each position and sends row taps to the
 * listener set through setOnItemClickLitener.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.BaoGaoInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class BaoGaoAdapter extends RecyclerView.Adapter<BaoGaoAdapter.MyHolder> {
    private LayoutInflater mInflater;
    private List<BaoGaoInfo> mDatas;
    /**
     * These options are built once per adapter instance when the field is initialized. They use
     * the wide placeholder for loading, an empty URL and failure, cache in memory and on disk, and
     * decode with RGB_565 and integer down-sampling to lower bitmap memory.
     */
    private DisplayImageOptions mOptions= new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_default_heng)
            .showImageOnLoading(R.mipmap.bg_default_heng)
            .showImageOnFail(R.mipmap.bg_default_heng)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public BaoGaoAdapter(Context mContext, List<BaoGaoInfo> mDatas) {
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = mInflater.inflate(R.layout.item_home_score, null);
        MyHolder holder = new MyHolder(convertView);
        holder.iv_pig = (ImageView) convertView.findViewById(R.id.iv_pig);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_pingtai_score = (TextView) convertView
                .findViewById(R.id.tv_pingtai_score);
        holder.tv_yonghu_score = (TextView) convertView
                .findViewById(R.id.tv_yonghu_score);
        holder.tv_pingce_new = (TextView) convertView
                .findViewById(R.id.tv_pingce_new);
        holder.tv_body = (TextView) convertView.findViewById(R.id.tv_body);
        holder.ll_biaoqian = (LinearLayout) convertView
                .findViewById(R.id.ll_biaoqian);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // The label row is made visible on every bind, whatever visibility the layout gives it.
        holder.ll_biaoqian.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(mDatas.get(position).getCover_img(), holder.iv_pig,mOptions);
        holder.tv_name.setText(mDatas.get(position).getTitle());
        // Scores are joined into fixed labels; a platform score value of 85 renders as 平台评测得分：85分,
        // and the user score follows the same pattern.
        holder.tv_pingtai_score.setText("平台评测得分：" + mDatas.get(position).getPlatform_score() + "分");
        holder.tv_yonghu_score.setText("用户评测得分：" + mDatas.get(position).getUser_score() + "分");
        holder.tv_pingce_new.setText(mDatas.get(position).getCategory_label());
        holder.tv_body.setText(mDatas.get(position).getGrowth_label());

        // Row taps are wired only when a listener exists at bind time. The position tag is read
        // back as an int index on click.
        if (mOnItemClickLitener != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * This is an inner, non-static holder, and its fields are filled by onCreateViewHolder rather
     * than by the constructor.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView iv_pig;// 图片
        TextView tv_name;// 标题
        TextView tv_pingtai_score;// 平台评测得分
        TextView tv_yonghu_score;// 用户评测得分
        TextView tv_pingce_new;// 分类标签
        TextView tv_body;// 成长标签
        LinearLayout ll_biaoqian;// 标签目录

        public MyHolder(View itemView) {
            super(itemView);
        }
    }

}
