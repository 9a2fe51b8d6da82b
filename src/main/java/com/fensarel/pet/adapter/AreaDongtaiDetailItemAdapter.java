/*
 * Adapts a list of reply objects to single-TextView rows for a ListView. The list is held by
 * reference, so the caller changes it and then notifies the adapter. getView builds each row's
 * whole text from the reply's two nicknames and its content.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaCommentSun;

import java.util.List;

/**
 * 一条评论下的回复：“回复者 回复 被回复者：内容”，没有被回复者时为“回复者：内容”。
 */
public class AreaDongtaiDetailItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<AreaCommentSun> sList;

    public AreaDongtaiDetailItemAdapter(Context mContext, List<AreaCommentSun> list) {
        mInflater = LayoutInflater.from(mContext);
        sList = list;
    }

    @Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public Object getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of item_area_dongtai_reply is cast to TextView below, so that layout must
            // stay a bare TextView.
            convertView = mInflater.inflate(R.layout.item_area_dongtai_reply, null, false);
        }
        AreaCommentSun sun = sList.get(position);
        String reviewer = sun.getReviewer_nickname();
        // A null or empty reviewer nickname drops the "回复" part. For example, observer A, reviewer
        // B and content hi give "A 回复 B：hi", while observer A with no reviewer gives "A：hi".
        String who = reviewer == null || reviewer.isEmpty()
                ? sun.getObserver_nickname()
                : sun.getObserver_nickname() + " 回复 " + reviewer;
        ((TextView) convertView).setText(who + "：" + sun.getContent());
        return convertView;
    }
}
