/*
 * Binds draft records to swipeable ListView rows and reports taps back through a CaoGaoCallBack by
 * row position. Views are reused through a MyHolder kept in the row's tag, and each holder's
 * SwipeListLayout gets one SwipeStatusListener when the row is first inflated. The set of open
 * rows is owned by the caller and shared by every listener, which is how opening one row closes
 * the others. Positions are written into view tags at bind time, so a callback receives the
 * position the row showed when it was tapped.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.CaoGaoInfo;
import com.fensarel.pet.view.SwipeListLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 草稿列表：封面（视频草稿带播放标记）、内容、时间；点行回调 jump，左滑露出的删除回调 delete。
 * 打开的行记在 sets 里，同一时间只开一行。
 */
public class CaoGaoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CaoGaoInfo> cList;
    /**
     * The caller's set of rows that are swiped open, shared by every SwipeStatusListener this
     * adapter creates.
     */
    private Set<SwipeListLayout> sets;
    private CaoGaoCallBack mCallBack;
    /**
     * One options object serves all rows: a placeholder while loading, for a null cover and on
     * failure, with memory and disk caching.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public CaoGaoAdapter(Context mContext, List<CaoGaoInfo> list, Set<SwipeListLayout> sets, CaoGaoCallBack callBack) {
        mInflater = LayoutInflater.from(mContext);
        cList = list;
        this.sets = sets;
        mCallBack = callBack;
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
            convertView = mInflater.inflate(R.layout.item_caogao, null, false);
            holder = new MyHolder();
            holder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // The listener is bound to this layout object, which stays with the view when it is
            // reused, so it is attached only once, at inflation.
            holder.sll_main.setOnSwipeStatusListener(new SwipeStatusListener(holder.sll_main, sets));
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // A recycled row starts closed.
        holder.sll_main.setStatus(SwipeListLayout.Status.Close, false);
        CaoGaoInfo info = cList.get(position);
        holder.tv_content.setText(info.getContent());
        holder.tv_time.setText(info.getCreate_time());
        // Only type 2 shows the play mark. Other types hide it, so a reused row does not keep the
        // mark from an earlier item.
        holder.iv_video.setVisibility(info.getType() == 2 ? View.VISIBLE : View.GONE);
        // The cover is the first image's file name. A null or empty image list passes null, which
        // the options show as the placeholder.
        String cover = info.getImages() != null && info.getImages().size() > 0 ? info.getImages().get(0).getFile_name() : null;
        ImageLoader.getInstance().displayImage(cover, holder.iv_pic, mOptions);

        // The click handlers read the position from the tag when clicked, so rebinding a reused
        // row points them at its new item.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.jump((int) v.getTag());
            }
        });
        holder.tv_delete.setTag(position);
        final SwipeListLayout sll = holder.sll_main;
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed at once, without animation, before the caller is told to
                // delete that position.
                sll.setStatus(SwipeListLayout.Status.Close, false);
                mCallBack.delete((int) v.getTag());
            }
        });
        return convertView;
    }

    class MyHolder {
        SwipeListLayout sll_main;
        View ll_item;
        TextView tv_delete;
        ImageView iv_pic;
        ImageView iv_video;
        TextView tv_content;
        TextView tv_time;
    }

    /**
     * Keeps sets holding the one open row: opening a row closes the others.
     */
    static class SwipeStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        private SwipeListLayout layout;
        private Set<SwipeListLayout> sets;

        SwipeStatusListener(SwipeListLayout layout, Set<SwipeListLayout> sets) {
            this.layout = layout;
            this.sets = sets;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            // A copy of sets is iterated because the loop removes from sets, and closing another
            // layout may fire that layout's own listener, which removes it too.
            if (status == SwipeListLayout.Status.Open) {
                for (SwipeListLayout s : new ArrayList<>(sets)) {
                    if (s != layout) {
                        sets.remove(s);
                        s.setStatus(SwipeListLayout.Status.Close, true);
                    }
                }
                // After an Open, sets holds only this layout. Any status other than Open takes
                // this layout out of sets.
                sets.add(layout);
            } else {
                sets.remove(layout);
            }
        }
    }

    /**
     * Both methods get the adapter position of the tapped row, which is an index into the list
     * passed to the constructor.
     */
    public interface CaoGaoCallBack {
        void jump(int position);

        void delete(int position);
    }
}
