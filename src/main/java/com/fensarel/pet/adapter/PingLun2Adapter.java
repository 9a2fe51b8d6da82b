/*
 * Binds comments to rows that have a nickname view and a content view, each clickable with its own
 * callback. Rows reuse views through a MyHolder in the view tag, and each row's position is
 * written into both views' tags at bind time. A tap on the name looks the comment up in the list
 * at click time and passes its observer id. A tap on the content passes the position itself.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.CommentInfo;

import java.util.List;

/**
 * 评论消息里被回复的评论：“昵称：内容”；点昵称回调 Jump2ZhuYe(评论者 id)，点内容回调 commend。
 */
public class PingLun2Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private PingLun2CallBack mCallBack;
    private List<CommentInfo> cList;

    public PingLun2Adapter(Context mContext, PingLun2CallBack callBack, List<CommentInfo> list) {
        mInflater = LayoutInflater.from(mContext);
        mCallBack = callBack;
        cList = list;
    }

    @Override
    public int getCount() {
        return cList.size();
    }

    @Override
    public Object getItem(int position) {
        return cList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pinglun2, null, false);
            holder = new MyHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // The colon belongs to the name view's text, so nickname A and content hi show as "A：" and
        // "hi".
        holder.tv_name.setText(cList.get(position).getObserver_nickname() + "：");
        holder.tv_content.setText(cList.get(position).getContent());
        holder.tv_name.setTag(position);
        holder.tv_content.setTag(position);
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time, so the id comes from whatever item is at that
                // position then.
                mCallBack.Jump2ZhuYe(cList.get((int) v.getTag()).getObserver_id());
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.commend((int) v.getTag());
            }
        });
        return convertView;
    }

    class MyHolder {
        TextView tv_name;
        TextView tv_content;
    }

    /**
     * Jump2ZhuYe receives a member id, and commend receives an index into the list.
     */
    public interface PingLun2CallBack {
        void Jump2ZhuYe(String member_id);

        void commend(int position);
    }
}
