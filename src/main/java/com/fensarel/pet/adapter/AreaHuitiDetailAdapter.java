/*
 * Shows a post's comments, one row per AreaComment, each with avatar, name, time, text and a
 * nested ListView of replies. When a comment has more than three replies, only the first three
 * show until the toggle under them is tapped. The open flag lives on the AreaComment itself, so it
 * survives view recycling, and each toggle rebinds every row through notifyDataSetChanged. Tapping
 * an avatar opens that commenter's AreaPersonHome page when the user is logged in, and shows the
 * login dialog otherwise. Tapping the row goes to the optional OnItemClickLitener.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaComment;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

public class AreaHuitiDetailAdapter extends RecyclerView.Adapter<AreaHuitiDetailAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaComment> comments;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    private DisplayImageOptions mOptions;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public AreaHuitiDetailAdapter(Context mContext, List<AreaComment> comments) {
        if (comments == null) {
            throw new IllegalArgumentException("AreaComment must not be null");
        }
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        // Kept by reference; the open flags toggled in onBindViewHolder are written into these
        // same AreaComment objects.
        this.comments = comments;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_default_yuan)
                .showImageForEmptyUri(R.mipmap.bg_default_yuan)
                .showImageOnFail(R.mipmap.bg_default_yuan)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.listview_item_area_huati_detail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.line = view.findViewById(R.id.line);
        viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.ll_pinlun = view.findViewById(R.id.ll_pinlun);
        viewHolder.lv_pinlun = (ListView) view.findViewById(R.id.lv_pinlun);
        viewHolder.tv_open = (TextView) view.findViewById(R.id.tv_open);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Only the first row hides its divider. Both branches run because holders are recycled.
        if (position == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(comments.get(position).getAvatar(), viewHolder.iv_head);
        viewHolder.tv_name.setText(comments.get(position).getNickname());
        viewHolder.tv_time.setText(comments.get(position).getCreate_time());
        viewHolder.tv_content.setText(comments.get(position).getContent());
        // A null or empty reply list hides the whole reply area.
        if (comments.get(position).getSun_comments() != null&&
                comments.get(position).getSun_comments().size() > 0) {
            viewHolder.ll_pinlun.setVisibility(View.VISIBLE);
            // With more than three replies the toggle shows. Collapsed passes subList(0, 3), a
            // view of the first three; open passes the full list. For 5 replies, collapsed shows 3
            // with the expand label and open shows all 5 with the collapse label.
            if (comments.get(position).getSun_comments().size() > 3) {
                viewHolder.tv_open.setVisibility(View.VISIBLE);
                if (comments.get(position).isOpen()) {
                    viewHolder.lv_pinlun.setAdapter(new AreaDongtaiDetailItemAdapter(mContext,comments.get(position).getSun_comments()));
                    viewHolder.tv_open.setText("收起∧");
                } else {
                    viewHolder.lv_pinlun.setAdapter(new AreaDongtaiDetailItemAdapter(mContext,comments.get(position).getSun_comments().subList(0,3)));
                    viewHolder.tv_open.setText("展开更多∨");
                }
                viewHolder.tv_open.setTag(position);
                viewHolder.tv_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index comes from the tag, so a recycled holder toggles the comment
                        // it is currently bound to. notifyDataSetChanged then rebinds all rows, so
                        // the reply count and label follow the new flag.
                        int pos = DataTypeSwitch.objToInt(v.getTag());
                        if(comments.get(pos).isOpen()){
                            comments.get(pos).setOpen(false);
                        }else{
                            comments.get(pos).setOpen(true);
                        }
                        notifyDataSetChanged();
                    }
                });
            }else{
                // One to three replies show in full and need no toggle. The toggle is hidden here
                // explicitly because the holder may come from a row that showed it.
                viewHolder.tv_open.setVisibility(View.GONE);
                viewHolder.lv_pinlun.setAdapter(new AreaDongtaiDetailItemAdapter(mContext,comments.get(position).getSun_comments()));
            }
        }else{
            viewHolder.ll_pinlun.setVisibility(View.GONE);
        }
        // Always attached, whether or not a row listener is set. The login check runs at click
        // time, not at bind time.
        viewHolder.iv_head.setTag(position);
        viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApplication.getInstance().isLogin()){
                    int pos = DataTypeSwitch.objToInt(v.getTag());
                    Intent intent = new Intent(mContext,AreaPersonHome.class);
                    // The commenter's id is passed under the extra key "member_id".
                    intent.putExtra("member_id",comments.get(pos).getMember_id());
                    mContext.startActivity(intent);
                }else{
                    BaseDialogs.showLogin(mContext);
                }
            }
        });
        // Row clicks reach the listener only if it was set before binding. The position comes from
        // the tag for the same recycling reason as the toggle.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = DataTypeSwitch.objToInt(v.getTag());
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View line;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        View ll_pinlun;
        ListView lv_pinlun;
        TextView tv_open;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
