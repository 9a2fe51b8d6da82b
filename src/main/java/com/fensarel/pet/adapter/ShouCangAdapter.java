/*
 * Binds a caller-owned list of saved reports to swipeable rows, each showing a cover image, a
 * title, platform and user scores, and two labels. The list, the set of open rows and the callback
 * are held by reference and never modified here. A confirmed delete only reports the position
 * through the callback, so the owner must remove the item and refresh the list. Row and delete
 * taps read the position from the view's tag at click time, so a recycled view always reports the
 * row it currently shows.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ShouCangInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.view.SwipeListLayout;

import java.util.List;
import java.util.Set;

/**
 * 我的收藏：报告封面、标题、两个得分、分类和成长标签；点行回调 jump，左滑露出的删除先确认，
 * 确认回调 confirmCallBack，取消回调 cancelCallBack。打开的行记在 sets 里。
 */
public class ShouCangAdapter extends BaseAdapter {
    /**
     * Kept only so the delete confirmation dialog has a context to show in.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ShouCangInfo> sList;
    /**
     * Shared with the caller and handed to every row's swipe listener; the adapter itself never
     * reads or changes it.
     */
    private Set<SwipeListLayout> sets;
    private shouCangCallBack mCallBack;
    /**
     * All three placeholder states show the same default image, and images are cached in memory
     * and on disk. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap
     * memory. IN_SAMPLE_INT decodes at a reduced size by an integer sample factor.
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

    /**
     * The list and the set are the caller's own objects, not copies, so the caller's changes show
     * on the next redraw.
     */
    public ShouCangAdapter(Context mContext, List<ShouCangInfo> list, Set<SwipeListLayout> sets, shouCangCallBack callBack) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        sList = list;
        this.sets = sets;
        mCallBack = callBack;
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
        // Ids follow the position, so they shift whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // The holder caches the view lookups, so findViewById runs only once per created row view,
        // not on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shoucang, null, false);
            holder = new MyHolder();
            holder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            holder.ll_item = convertView.findViewById(R.id.ll_item);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_pingtai_score = (TextView) convertView.findViewById(R.id.tv_pingtai_score);
            holder.tv_yonghu_score = (TextView) convertView.findViewById(R.id.tv_yonghu_score);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            // The swipe listener is attached once per created view, with that row's layout and the
            // shared set; recycled views keep it.
            holder.sll_main.setOnSwipeStatusListener(new CaoGaoAdapter.SwipeStatusListener(holder.sll_main, sets));
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // A recycled row starts closed.
        holder.sll_main.setStatus(SwipeListLayout.Status.Close, false);
        // The position must be within sList; nothing here guards the index.
        ShouCangInfo info = sList.get(position);
        ImageLoader.getInstance().displayImage(info.getCover_img(), holder.iv_pic, mOptions);
        holder.tv_name.setText(info.getTitle());
        holder.tv_pingtai_score.setText("平台评测得分：" + info.getPlatform_score() + "分");
        holder.tv_yonghu_score.setText("用户评测得分：" + info.getUser_score() + "分");
        // The two labels are joined with two spaces, so "A" and "B" show as "A  B".
        holder.tv_label.setText(info.getCategory_label() + "  " + info.getGrowth_label());

        // The position is stored in the tag on every bind rather than captured in the listener, so
        // a recycled view reports its current row.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.jump((int) v.getTag());
            }
        });
        // Reading the tag into pos when the delete is tapped freezes the position for both dialog
        // buttons, even if the row is rebound while the dialog is open.
        holder.tv_delete.setTag(position);
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();
                BaseDialogs.showTwoBtnDialog(mContext, "确认删除该收藏？", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        mCallBack.confirmCallBack(pos);
                    }

                    @Override
                    public void cancel() {
                        mCallBack.cancelCallBack(pos);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Caches one row view's children so binding skips repeated lookups.
     */
    class MyHolder {
        SwipeListLayout sll_main;
        View ll_item;
        TextView tv_delete;
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_pingtai_score;
        TextView tv_yonghu_score;
        TextView tv_label;
    }

    /**
     * Every method receives the list position: jump for a row tap, confirmCallBack after the
     * dialog is confirmed, and cancelCallBack after it is cancelled.
     */
    public interface shouCangCallBack {
        void jump(int position);

        void confirmCallBack(int position);

        void cancelCallBack(int position);
    }
}
