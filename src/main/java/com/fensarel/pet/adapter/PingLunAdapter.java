/*
 * Shows one of two kinds of rows from item_pinglun_ui, chosen by flag. In comment mode (0) rows
 * come from pingList, and in like mode (1) they come from zanList. Each bind first shows or hides
 * the mode-specific views, then fills them: comment rows through updateView, which also puts the
 * replied-to comment in a nested PingLun2Adapter, and like rows inline from ZanInfo and its
 * RecordInfo. Taps on the reply text and on the avatar go to the PingLunCallBack passed in. Taps
 * on the whole row go to the optional OnItemClickLitener.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.CommentInfo;
import com.fensarel.pet.bean.DynamicInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.PingLunInfo;
import com.fensarel.pet.bean.RecordInfo;
import com.fensarel.pet.bean.ZanInfo;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 评论/赞
 */
public class PingLunAdapter extends RecyclerView.Adapter<PingLunAdapter.MyHolder> {

    private Context mContext;
    /**
     * Set only in the constructor, so one adapter instance never switches between the two modes.
     */
    private int flag;//0 评论    1 赞
    private List<ZanInfo> zanList;
    private List<PingLunInfo> pingList;
    /**
     * Receives reply taps with the row position and avatar taps with a member id; both listeners
     * are attached on every bind.
     */
    private PingLunCallBack mCallBack;

    /**
     * Optional; a row gets a whole-row click handler only when this was set before it was bound.
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * 声明监听变量的方法
     * @param mOnItemClickLitener  监听自定义接口名
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public PingLunAdapter(Context mContext, PingLunCallBack mCallBack,int flag,List<ZanInfo> zanList,List<PingLunInfo> pingList) {
        this.mContext=mContext;
        this.mCallBack=mCallBack;
        this.flag=flag;
        this.zanList=zanList;
        this.pingList=pingList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyHolder myHolder = null;
        View convertView = View.inflate(mContext, R.layout.item_pinglun_ui, null);
        myHolder = new MyHolder(convertView);
        myHolder.riv_pic = (RoundedImageView) convertView.findViewById(R.id.riv_pic);
        myHolder.riv_pinglun_pic = (ImageView) convertView.findViewById(R.id.riv_pinglun_pic);
        myHolder.tv_ren_name = (TextView) convertView.findViewById(R.id.tv_ren_name);
        myHolder.tv_ren_time = (TextView) convertView.findViewById(R.id.tv_ren_time);
        myHolder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
        myHolder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);

        myHolder.tv_pinglun_name= (TextView) convertView.findViewById(R.id.tv_pinglun_name);
        myHolder.tv_pinglun_time= (TextView) convertView.findViewById(R.id.tv_pinglun_time);
        myHolder.tv_pinglun_content= (TextView) convertView.findViewById(R.id.tv_pinglun_content);

        myHolder.mlv_pinglun= (MyListView) convertView.findViewById(R.id.mlv_pinglun);

        myHolder.tv_ren_zan=(TextView) convertView.findViewById(R.id.tv_ren_zan);

        myHolder.iv_pinglun_play=(ImageView)convertView.findViewById(R.id.iv_pinglun_play);
        myHolder.riv_ping_pic = (RoundedImageView) convertView.findViewById(R.id.riv_ping_pic);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int i) {

        // Each mode branch sets the visibility of the mode-specific views itself; the comment
        // branch hides the post picture and play icon, which only like rows use.
        if (flag==0){//评论
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_huifu.setVisibility(View.VISIBLE);
            holder.tv_ren_zan.setVisibility(View.GONE);
            holder.mlv_pinglun.setVisibility(View.VISIBLE);
            holder.riv_ping_pic.setVisibility(View.VISIBLE);

            holder.riv_pinglun_pic.setVisibility(View.GONE);
            holder.iv_pinglun_play.setVisibility(View.GONE);
            PingLunInfo pingLunInfo=pingList.get(i);
            // A null entry skips updateView, so only the visibility settings above are applied to
            // that row.
            if (pingLunInfo!=null){
                updateView(pingLunInfo,holder);
            }
        }else if (flag==1){//点赞
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_huifu.setVisibility(View.GONE);
            holder.tv_ren_zan.setVisibility(View.VISIBLE);
            holder.mlv_pinglun.setVisibility(View.GONE);
            holder.riv_ping_pic.setVisibility(View.GONE);
            holder.riv_pinglun_pic.setVisibility(View.VISIBLE);

            // A like row's avatar, name and time describe the member who liked; the liked post
            // comes from getRecord below.
            ImageLoader.getInstance().displayImage(zanList.get(i).getAvatar(), holder.riv_pic);
            holder.tv_ren_name.setText(zanList.get(i).getNickname());
            holder.tv_ren_time.setText(zanList.get(i).getCreate_time());

            //动态信息
            RecordInfo info = zanList.get(i).getRecord();
            // With no record, the play icon and the post's name, content and picture are not set
            // by this bind.
            if (info!=null){
                //判断是否视频
                String type = info.getType();
                // Only type "2" shows the play overlay; any other type value hides it.
                if (!StringUtils.isEmpty(type) && type.equals("2")){//如果是视频
                    holder.iv_pinglun_play.setVisibility(View.VISIBLE);
                }else {
                    holder.iv_pinglun_play.setVisibility(View.GONE);
                }
                holder.tv_pinglun_name.setText(info.getNickname());
                holder.tv_pinglun_content.setText(info.getContent());
                // A post with no album, such as one of text alone, shows no picture.
                ImageInfo imageInfo=info.getAlbum();
                ImageLoader.getInstance().displayImage(imageInfo==null?null:imageInfo.getFile_name(), holder.riv_pinglun_pic);
            }
        }

        // Position tags are set again on each bind; the listeners below unbox them with an (int)
        // cast.
        holder.tv_huifu.setTag(i);
        holder.riv_pic.setTag(i);

        holder.tv_huifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In like mode tv_huifu is GONE, so reply taps come only from comment rows.
                int position=(int)v.getTag();
                mCallBack.HuiFuCallBack(position);
            }
        });

        holder.riv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id comes from the comment's observer for comments, and from the like
                // entry's member for likes. A comment row without its comment part opens nothing.
                int pos= (int) v.getTag();
                String id="";
                if (flag==0){
                    if (pingList.get(pos)==null||pingList.get(pos).getComment()==null){
                        return;
                    }
                    id=pingList.get(pos).getComment().getObserver_id();
                }else {
                    id=zanList.get(pos).getMember_id();
                }
                mCallBack.Jump2ZhuYe(id);
            }
        });

        // Whole-row taps pass the adapter position, read back from the tag as a string and parsed.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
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
        // Only flag 1 counts zanList; every other flag value counts pingList.
        return flag==1?zanList.size():pingList.size();
    }

    //评论
    private void updateView(PingLunInfo pingLunInfo,MyHolder holder){
        // Fills a comment row from up to three parts, each used only when present: the post that
        // was commented on (avatar in riv_ping_pic, name, content), the comment itself (commenter
        // avatar in riv_pic, name, time, text) and the replied-to comment shown in the nested
        // list.
        DynamicInfo dynamicInfo=pingLunInfo.getDynamic();
        final CommentInfo commentInfo=pingLunInfo.getComment();
        CommentInfo becommentInfo=pingLunInfo.getBe_comment();
        if (dynamicInfo!=null){
            ImageLoader.getInstance().displayImage(dynamicInfo.getAvatar(), holder.riv_ping_pic);
            holder.tv_pinglun_name.setText(dynamicInfo.getNickname());
            holder.tv_pinglun_content.setText(dynamicInfo.getContent());
        }

        if (commentInfo!=null){
            ImageLoader.getInstance().displayImage(commentInfo.getObserver_avatar(), holder.riv_pic);
            holder.tv_ren_name.setText(commentInfo.getObserver_nickname());
            holder.tv_ren_time.setText(commentInfo.getCreate_time());
            holder.tv_content.setText(commentInfo.getContent());
        }


        // The single replied-to comment is wrapped in a one-element list for the nested adapter. A
        // new adapter is built on every bind. Without a replied-to comment, mlv_pinglun is emptied,
        // so a recycled row shows no reply of another comment.
        if (becommentInfo!=null){
            final List<CommentInfo> cl=new ArrayList<>();
            cl.add(becommentInfo);
            // The nested callbacks work on their own. An avatar tap opens AreaPersonHome directly
            // with a "member_id" extra instead of going through mCallBack. commend shows a short
            // toast of the tapped entry's content, indexed into the captured one-element list cl,
            // so only position 0 exists.
            PingLun2Adapter adapter=new PingLun2Adapter(mContext, new PingLun2Adapter.PingLun2CallBack() {
                @Override
                public void Jump2ZhuYe(String member_id) {
                    Intent intentDT = new Intent(mContext, AreaPersonHome.class);
                    intentDT.putExtra("member_id", member_id);
                    mContext.startActivity(intentDT);
                }

                @Override
                public void commend(int position) {
                    ToastUtils.showShort(mContext, cl.get(position).getContent());
                }
            },cl);
            holder.mlv_pinglun.setAdapter(adapter);
        }else {
            holder.mlv_pinglun.setAdapter(null);
        }

    }


    /**
     * Holds every view both modes use; onCreateViewHolder fills all of them, whichever mode is
     * active.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        RoundedImageView riv_pic;
        RoundedImageView riv_ping_pic;
        ImageView riv_pinglun_pic;
        TextView tv_ren_name;
        TextView tv_ren_time;
        TextView tv_huifu;
        TextView tv_content;
        TextView tv_pinglun_name;
        TextView tv_pinglun_time;
        TextView tv_pinglun_content;
        MyListView mlv_pinglun;
        TextView tv_ren_zan;
        ImageView iv_pinglun_play;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host. HuiFuCallBack gets the tapped comment row's position, and
     * Jump2ZhuYe gets a member id: the comment's observer id in comment mode, or the like entry's
     * member id in like mode.
     */
    public interface PingLunCallBack {
        void HuiFuCallBack(int position);
        void Jump2ZhuYe(String memberId);
    }

}
