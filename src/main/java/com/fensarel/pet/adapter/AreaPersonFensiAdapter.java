/*
 * Shows a list of fans as rows with an avatar, a nickname, an optional blurb and a follow button
 * whose label and look depend on each entry's relation value. The constructor rejects a null list
 * and keeps it by reference, so getItemCount and onBindViewHolder read the caller's current list.
 * onCreateViewHolder looks up the row views once per holder, and onBindViewHolder fills them and
 * sends button and avatar taps to the listener given through setOnItemClickLitener.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.FansInfo;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaPersonFensiAdapter extends RecyclerView.Adapter<AreaPersonFensiAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<FansInfo> fList;
    /**
     * The same round placeholder shows while loading, for an empty URL and on failure, and loaded
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;

    public AreaPersonFensiAdapter(Context mContext, List<FansInfo> fList) {
        if (fList == null) {
            throw new IllegalArgumentException("FansInfo must not be null");
        }
        mInflater = LayoutInflater.from(mContext);
        this.fList = fList;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_default_yuan)
                .showImageForEmptyUri(R.mipmap.bg_default_yuan)
                .showImageOnFail(R.mipmap.bg_default_yuan)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * This listener is read only at bind time, so rows bound while it is null get no click
     * handlers from this adapter; set it before rows bind.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return fList.size();
    }

    /**
     * The fields are filled by onCreateViewHolder rather than by the constructor, so a holder
     * built any other way has all fields null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View line;//分割线
        ImageView iv_head;//头像
        TextView tv_name;//姓名
        Button btn_guanzhu;//关注
        TextView tv_des;//描述不是所有都有

        ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.listview_item_area_persion_fensi, viewGroup, false);
        ViewHolder viewHolder = new AreaPersonFensiAdapter.ViewHolder(view);
        viewHolder.line = view.findViewById(R.id.line);
        viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.btn_guanzhu = (Button) view.findViewById(R.id.btn_guanzhu);
        viewHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The divider is hidden only on the first row. Both branches are needed because holders
        // are reused across positions.
        if (position == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(fList.get(position).getAvatar(), viewHolder.iv_head,mOptions);
        viewHolder.tv_name.setText(fList.get(position).getNickname());
        // An empty or null blurb clears the text explicitly; otherwise a reused row would keep the
        // previous entry's description.
        if(TextUtils.isEmpty(fList.get(position).getBlurb())){
            viewHolder.tv_des.setText("");
        }else{
            viewHolder.tv_des.setText(fList.get(position).getBlurb());
        }
        // Relation 1 shows the followed label and 2 the mutual-follow label, both grey on the
        // normal button. Any other value, such as 0, shows the black +关注 button.
        if(fList.get(position).getMember_relation()==1){
            viewHolder.btn_guanzhu.setText("已关注");
            viewHolder.btn_guanzhu.setTextColor(Color.parseColor("#888888"));
            viewHolder.btn_guanzhu.setBackgroundResource(R.mipmap.btn_next_normal);
        }else if(fList.get(position).getMember_relation()==2){
            viewHolder.btn_guanzhu.setText("相互关注");
            viewHolder.btn_guanzhu.setTextColor(Color.parseColor("#888888"));
            viewHolder.btn_guanzhu.setBackgroundResource(R.mipmap.btn_next_normal);
        }else{
            viewHolder.btn_guanzhu.setText("+关注");
            viewHolder.btn_guanzhu.setTextColor(Color.parseColor("#000000"));
            viewHolder.btn_guanzhu.setBackgroundResource(R.mipmap.btn_area_person_guanzhu_normal);
        }

        if (mOnItemClickLitener != null) {
            // The position is stored as the tag and read back on click, where
            // Integer.valueOf(String.valueOf(tag)) turns it into an int; a tag of 3 gives index 3.
            viewHolder.btn_guanzhu.setTag(position);
            viewHolder.btn_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });

            // The avatar reports through the same listener as the button, so the receiver tells
            // the two taps apart by the view it is given.
            viewHolder.iv_head.setTag(position);
            viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(String.valueOf(v.getTag()));
                    mOnItemClickLitener.onItemClick(v, index);
                }
            });
        }

    }

}
