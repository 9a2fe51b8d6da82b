/*
 * Lays out one post's detail page in a single RecyclerView: its media rows, then a tag row holding
 * a nested horizontal list of labels and the comment count, then one row per comment with its
 * replies in a nested ListView. Positions map to the lists by offset. With n images, media take
 * positions 0 to n-1, the tag row sits at n, and comment i sits at n + 1 + i. getItemViewType
 * picks the row kind from this mapping, and both onCreateViewHolder and onBindViewHolder branch on
 * it, so the three must change together. The values passed to setType, setCommendNum and
 * setClickLitener are read only when rows are bound.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaComment;
import com.fensarel.pet.bean.AreaCommentSun;
import com.fensarel.pet.bean.AreaDynamicImage;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.utils.OnItemClickLitener;

import java.util.List;

/**
 * Detail list with three row kinds in fixed order: all images first (video covers when the type is
 * "2"), then exactly one tag row, then the comments.
 */
public class AreaHuatiDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaDynamicImage> areaImages;
    private Context mContext;
    /**
     * Not checked for null here. The tag row passes it to AreaHuatiDetailTagAdapter, whose
     * constructor throws IllegalArgumentException on null when that row binds.
     */
    private List<AreaDynamicLabel> labels;
    private List<AreaComment> comments;
    /**
     * These values serve only as distinct row-kind markers. onCreateViewHolder treats any type
     * other than image, video or tag as a comment row.
     */
    private static final int ITEM_TYPE_IMAGE = 100;
    private static final int ITEM_TYPE_TAG = 101;
    private static final int ITEM_TYPE_COMMEND = 102;
    private static final int ITEM_TYPE_VIDEO = 103;
    /**
     * Count shown in the tag row. It is set separately and not derived from the size of comments,
     * so it can differ from the number of comment rows.
     */
    private int commendNum;
    private String type;
    private OnItemClickLitener mClickLitener;

    /**
     * Image and video rows report (view tagged 0, media index); comment rows report (view tagged
     * 1, comment index).
     */
    public void setClickLitener(OnItemClickLitener clickLitener) {
        this.mClickLitener = clickLitener;
    }

    /**
     * The post's type: "2" shows the media rows as video covers with a play mark.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // A null type is handled by "2".equals and yields image rows. With 3 images, positions 0
        // to 2 are media, 3 is the tag row, and 4 and up are comments.
        if (position < areaImages.size())
            return "2".equals(type) ? ITEM_TYPE_VIDEO : ITEM_TYPE_IMAGE;
        else if (position == areaImages.size())
            return ITEM_TYPE_TAG;
        else
            return ITEM_TYPE_COMMEND;
    }

    public AreaHuatiDetailAdapter(Context mContext, List<AreaDynamicImage> areaImages,
                                  List<AreaDynamicLabel> labels, List<AreaComment> comments) {
        if (areaImages == null) {
            throw new IllegalArgumentException("AreaImage must not be null");
        }
        if (comments == null) {
            throw new IllegalArgumentException("AreaComment must not be null");
        }
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.areaImages = areaImages;
        this.labels = labels;
        this.comments = comments;
    }

    /**
     * Read only when the tag row binds, so a new count shows after that row is rebound.
     */
    public void setCommendNum(int commendNum) {
        this.commendNum = commendNum;
    }

    @Override
    public int getItemCount() {
        // The +1 is the tag row, which exists even with no media and no comments, so the list is
        // never empty. For example, 3 images and 2 comments give 6 rows.
        return areaImages.size() + 1 + comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == ITEM_TYPE_IMAGE || viewType == ITEM_TYPE_VIDEO) {
            // Video and image rows differ only in layout; both expose iv_image and bind the same
            // way.
            view = mInflater.inflate(viewType == ITEM_TYPE_VIDEO ? R.layout.item_area_detail_video
                    : R.layout.listview_item_area_person_image, null);
            viewHolder = new ImageViewHolder(view);
            ((ImageViewHolder) viewHolder).iv_image = (ImageView) view.findViewById(R.id.iv_image);
        } else if (viewType == ITEM_TYPE_TAG) {
            view = mInflater.inflate(R.layout.listview_item_area_person_tag, null);
            viewHolder = new TagViewHolder(view);
            ((TagViewHolder) viewHolder).rv_tag = (RecyclerView) view.findViewById(R.id.rv_tag);
            // Each tag holder gets its own horizontal LinearLayoutManager, because one
            // LayoutManager can serve only one RecyclerView.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((TagViewHolder) viewHolder).rv_tag.setLayoutManager(manager);
            ((TagViewHolder) viewHolder).tv_commend_num = (TextView) view.findViewById(R.id.tv_commend_num);
        } else {
            view = mInflater.inflate(R.layout.listview_item_area_huati_detail, null);
            viewHolder = new CommendViewHolder(view);
            ((CommendViewHolder) viewHolder).line = view.findViewById(R.id.line);
            ((CommendViewHolder) viewHolder).iv_head = (ImageView) view.findViewById(R.id.iv_head);
            ((CommendViewHolder) viewHolder).tv_name = (TextView) view.findViewById(R.id.tv_name);
            ((CommendViewHolder) viewHolder).tv_time = (TextView) view.findViewById(R.id.tv_time);
            ((CommendViewHolder) viewHolder).tv_content = (TextView) view.findViewById(R.id.tv_content);
            ((CommendViewHolder) viewHolder).lv_pinlun = (ListView) view.findViewById(R.id.lv_pinlun);
            ((CommendViewHolder) viewHolder).ll_pinlun = view.findViewById(R.id.ll_pinlun);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Media rows use the adapter position directly as the index into areaImages, which works
        // because media come first.
        if (getItemViewType(position) == ITEM_TYPE_IMAGE || getItemViewType(position) == ITEM_TYPE_VIDEO) {
            ImageLoader.getInstance().displayImage(areaImages.get(position).getFile_name(),
                    ((ImageViewHolder) viewHolder).iv_image);
            setClick(viewHolder.itemView, 0, position);
        } else if (getItemViewType(position) == ITEM_TYPE_TAG) {
            ((TagViewHolder) viewHolder).rv_tag.setAdapter(new AreaHuatiDetailTagAdapter(mContext, labels));
            ((TagViewHolder) viewHolder).tv_commend_num.setText("评论（" + commendNum + "）");
        } else {
            // Subtracting the media rows and the one tag row gives the comment index; with 3
            // images, position 4 maps to comment 0.
            int pos = position - areaImages.size() - 1;
            // The first comment hides its divider and every other comment shows it. Both branches
            // run because holders are recycled.
            if (pos == 0) {
                ((CommendViewHolder) viewHolder).line.setVisibility(View.GONE);
            } else {
                ((CommendViewHolder) viewHolder).line.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(comments.get(pos).getAvatar(),
                    ((CommendViewHolder) viewHolder).iv_head);
            ((CommendViewHolder) viewHolder).tv_name.setText(comments.get(pos).getNickname());
            ((CommendViewHolder) viewHolder).tv_time.setText(comments.get(pos).getCreate_time());
            ((CommendViewHolder) viewHolder).tv_content.setText(comments.get(pos).getContent());
            // A null or empty reply list hides the reply area. Otherwise, a new
            // AreaDongtaiDetailItemAdapter over all replies is built on each bind.
            List<AreaCommentSun> suns = comments.get(pos).getSun_comments();
            if (suns != null && suns.size() > 0) {
                ((CommendViewHolder) viewHolder).ll_pinlun.setVisibility(View.VISIBLE);
                ((CommendViewHolder) viewHolder).lv_pinlun.setAdapter(new AreaDongtaiDetailItemAdapter(mContext, suns));
            } else {
                ((CommendViewHolder) viewHolder).ll_pinlun.setVisibility(View.GONE);
            }
            // Comment rows report the comment index, not the adapter position, with tag 1 marking
            // the row kind.
            setClick(viewHolder.itemView, 1, pos);
        }
    }

    /**
     * The view's tag holds the row kind, and the click passes the index captured at bind time
     * instead of reading it from the tag. Nothing is attached if no listener is set when the row
     * binds.
     */
    private void setClick(View view, final int tag, final int index) {
        if (mClickLitener != null) {
            view.setTag(tag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickLitener.onItemClick(v, index);
                }
            });
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;

        ImageViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_tag;
        TextView tv_commend_num;

        TagViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static class CommendViewHolder extends RecyclerView.ViewHolder {
        View line;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        ListView lv_pinlun;
        View ll_pinlun;

        CommendViewHolder(View itemView) {
            super(itemView);
        }

    }
}
