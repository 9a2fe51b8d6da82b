/*
 * Lists system messages from a caller-held list, showing each one's title, creation time and
 * content. Tapping the "see more" text passes the message's list position to the callback. The
 * adapter only reads the list and never changes it.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.XiTongInfo;

import java.util.List;

/**
 * 系统消息：标题、时间、内容；“查看详情”回调 seeMoreCallBack。
 */
public class XiTongAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private XiTongCallBack mCallBack;
    private List<XiTongInfo> xList;

    /**
     * The argument order is context, callback, list; the context is used only to get the inflater
     * and is not kept.
     */
    public XiTongAdapter(Context mContext, XiTongCallBack callBack, List<XiTongInfo> list) {
        mCallBack = callBack;
        xList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return xList.size();
    }

    @Override
    public Object getItem(int position) {
        return xList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_xitong, null, false);
            holder = new MyHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_see_more = (TextView) convertView.findViewById(R.id.tv_see_more);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // The position must be within xList; nothing here guards the index.
        XiTongInfo info = xList.get(position);
        holder.tv_title.setText(info.getTitle());
        holder.tv_time.setText(info.getCreate_time());
        holder.tv_content.setText(info.getContent());
        // The position is put in the tag on each bind, so the listener reports the row this
        // recycled view shows now.
        holder.tv_see_more.setTag(position);
        holder.tv_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.seeMoreCallBack((int) v.getTag());
            }
        });
        return convertView;
    }

    class MyHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        TextView tv_see_more;
    }

    /**
     * Receives the list position of the message whose "see more" was tapped.
     */
    public interface XiTongCallBack {
        void seeMoreCallBack(int position);
    }
}
