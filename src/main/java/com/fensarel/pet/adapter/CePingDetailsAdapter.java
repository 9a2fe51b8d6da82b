/*
 * Shows the reports of an evaluation as rows with the reporter's avatar and nickname, a score, a
 * title, an HTML description and a cover image. There are two click paths. Avatar taps go to the
 * CePingCallBack given at construction, and whole-row taps go to the optional OnItemClickLitener.
 * The list and the callback are kept by reference, and every bind reads the ReportInfo at the
 * row's position.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ReportInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class CePingDetailsAdapter extends RecyclerView.Adapter<CePingDetailsAdapter.Holder> {
    private Context mContext;
    private List<ReportInfo> rList;
    private CePingCallBack mCallBack;
    /**
     * One option set serves both the avatar and the cover image, so both show the same wide
     * placeholder while loading, for empty URLs and on failure.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_default_heng)
            .showImageOnLoading(R.mipmap.bg_default_heng)
            .showImageOnFail(R.mipmap.bg_default_heng)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public CePingDetailsAdapter(Context mContext, List<ReportInfo> rList, CePingCallBack mCallBack) {
        this.mContext = mContext;
        this.rList = rList;
        this.mCallBack = mCallBack;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null root builds the row without the RecyclerView as its parent.
        View convertView = View.inflate(mContext, R.layout.item_ceping_details_ui,
                null);
        Holder holder = new Holder(convertView);
        holder.riv_pic = (RoundedImageView) convertView.findViewById(R.id.riv_pic);
        holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
        holder.tv_cper_name = (TextView) convertView.findViewById(R.id.tv_cper_name);
        holder.tv_cper_des = (TextView) convertView.findViewById(R.id.tv_cper_des);

        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // The avatar's tag is rewritten on every bind so its click reads the current position. The
        // (Integer) cast on click matches the int boxed here.
        holder.riv_pic.setTag(position);
        ImageLoader.getInstance().displayImage(rList.get(position).getAvatar(), holder.riv_pic, mOptions);
        holder.tv_name.setText(rList.get(position).getNickname());
        holder.tv_score.setText(rList.get(position).getScore() + "分");
        holder.tv_cper_name.setText(rList.get(position).getTitle());
        // Details are parsed as HTML, so markup in the text renders as styled spans instead of
        // showing literally.
        holder.tv_cper_des.setText(Html.fromHtml(rList.get(position).getDetails()));
        ImageLoader.getInstance().displayImage(rList.get(position).getCover_img(), holder.iv_pic, mOptions);
        // The avatar listener is set on every bind, whether or not an item listener exists, and
        // forwards the tapped position to mCallBack.jump2Zhuye.
        holder.riv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                mCallBack.jump2Zhuye(index);
            }
        });


        // Row taps are wired only when a listener was set before binding.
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
        return rList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        RoundedImageView riv_pic;
        TextView tv_name;//昵称
        TextView tv_time;//时间
        TextView tv_score;//分数
        TextView tv_cper_name;//测评标题
        TextView tv_cper_des;//测评描述
        ImageView iv_pic;//测评图片

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The host implements this to handle avatar taps, and it receives the position of the tapped
     * row.
     */
    public interface CePingCallBack {
        void jump2Zhuye(int position);
    }

}
