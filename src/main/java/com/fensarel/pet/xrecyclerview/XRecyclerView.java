/*
 * Adds pull-to-refresh and load-more to a RecyclerView by wrapping the caller's adapter in
 * WrapAdapter, which puts a refresh tip before the header views and rows and a loading tip after
 * them. Touch moves at the top stretch the refresh tip by half the finger's travel. Letting go at
 * tipHeight or more pins the tip open and calls onRefresh, and less collapses it. When a scroll
 * stops near the end, the footer tip opens and onLoadMore is called. The refreshing and
 * loadingMore flags block both triggers until refreshComplete or loadMoreComplete clears them and
 * shrinks the tips back to height 0.
 */
package com.fensarel.pet.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with a pull-to-refresh header, header views and a load-more footer.
 * The adapter given to setAdapter is wrapped: row 0 is the refresh header, then the added
 * header views, then the adapter's own rows (it sees its own positions, from 0), then the footer.
 * Pulling down at the top and letting go past REFRESH_DP calls onRefresh; stopping a scroll
 * with the last row in sight calls onLoadMore while loading more is enabled.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types from 100000 up belong to the wrapper; an inner adapter type in that range would
     * be taken by onCreateViewHolder for the refresh tip, the footer or a header view.
     */
    private static final int TYPE_REFRESH = 100000;
    private static final int TYPE_FOOTER = 100001;
    /**
     * Header view i (counting from 0) gets type 100002 + i, so with two headers the types are
     * 100002 and 100003.
     */
    private static final int TYPE_HEADER = 100002;//加上第几个header
    /**
     * Pull distance in dp that arms a refresh; it is also the height each tip keeps while its load
     * runs.
     */
    private static final int REFRESH_DP = 60;

    private final List<View> headerViews = new ArrayList<>();
    private final TextView refreshHeader;
    private final TextView footer;
    private final int tipHeight;
    private LoadingListener mLoadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private Adapter mAdapter;

    // 内部adapter的数据变化转给包装adapter
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            getAdapter().notifyDataSetChanged();
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once: at a density of 3.0, 60 dp is 180 px, the threshold
        // onTouchEvent compares against.
        tipHeight = (int) (REFRESH_DP * getResources().getDisplayMetrics().density);
        refreshHeader = newTip("下拉刷新");
        footer = newTip("正在加载...");
    }

    /**
     * Tips start at height 0, so they take no room until pulled or loading; setTipHeight later
     * changes only this height.
     */
    private TextView newTip(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return tv;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Header views scroll with the list; add them before setAdapter.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning loading more off also clears loadingMore and hides the footer, so a load under
        // way neither blocks nor shows.
        if (!enabled) {
            loadMoreComplete();
        }
    }

    /**
     * Ends a refresh and also a load-more under way.
     */
    public void refreshComplete() {
        refreshing = false;
        refreshHeader.setText("下拉刷新");
        setTipHeight(refreshHeader, 0);
        loadMoreComplete();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        setTipHeight(footer, 0);
    }

    private void setTipHeight(View v, int height) {
        // Needs layout params on the view; both tips get them in newTip, and fullWidth swaps them
        // for new ones that keep the height.
        v.getLayoutParams().height = height;
        v.requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered so its changes stop reaching this list; a new
        // WrapAdapter is made on every call.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(observer);
        }
        mAdapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(new WrapAdapter());
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load more is checked once a scroll comes to rest, and not while either load runs.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled
                || loadingMore || refreshing) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        // Stays -1 for layout managers other than these two, so loading more then never starts.
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Each span of a staggered grid has its own last visible row; the highest one counts.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        // 最后一条数据(或footer)已显示
        if (last >= 0 && last >= getAdapter().getItemCount() - 2) {
            // The wrapper's count includes the footer, so count - 2 is the last inner row: 1
            // header and 10 rows give 13 items, and a last visible position of 11 or 12 starts
            // loading.
            loadingMore = true;
            setTipHeight(footer, tipHeight);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // -1 means no touch is under way; it is set back on up or cancel so the next gesture
        // measures from its own first point.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        // 刷新头在屏幕上即列表在顶部
        boolean onTop = refreshHeader.getParent() != null;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only half the finger's travel goes to the tip: a 100 px drag down grows it by 50
                // px, and a drag up shrinks it, never below 0.
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // Pulling down, or any move while the tip is still open, resizes it; an upward
                // move with the tip closed goes on to scroll the list.
                if (onTop && !refreshing && mLoadingListener != null
                        && (dy > 0 || refreshHeader.getLayoutParams().height > 0)) {
                    int h = Math.max(refreshHeader.getLayoutParams().height + (int) (dy / 2), 0);
                    setTipHeight(refreshHeader, h);
                    refreshHeader.setText(h >= tipHeight ? "释放立即刷新" : "下拉刷新");
                    if (h > 0) {
                        // While the tip is open the move is not passed to super, so the list stays
                        // put instead of scrolling under the finger.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Release decides: at tipHeight or more the tip stays open at exactly tipHeight
                // until refreshComplete; below it, the tip closes.
                if (onTop && !refreshing && refreshHeader.getLayoutParams().height > 0) {
                    if (refreshHeader.getLayoutParams().height >= tipHeight) {
                        refreshing = true;
                        refreshHeader.setText("正在刷新...");
                        setTipHeight(refreshHeader, tipHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        setTipHeight(refreshHeader, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Header rows take the whole width (all spans of a staggered grid).
     */
    private View fullWidth(View v) {
        // The current height is kept so a tip at 0 stays hidden; a view without params wraps its
        // content.
        int height = v.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : v.getLayoutParams().height;
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    LayoutParams.MATCH_PARENT, height);
            lp.setFullSpan(true);
            v.setLayoutParams(lp);
        } else {
            v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        return v;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // Two more than headers plus rows, for the refresh tip and the footer: an empty
            // adapter with no headers still gives 2 items.
            return mAdapter.getItemCount() + headerViews.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position <= headerViews.size()) {
                // Position 1 is header 0, so position p maps to type 100002 + p - 1.
                return TYPE_HEADER + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Inner rows are shifted back past the tip and the headers: with 2 headers, position 3
            // is inner position 0.
            return mAdapter.getItemViewType(position - 1 - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == TYPE_REFRESH) {
                v = refreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                v = footer;
            } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                v = headerViews.get(viewType - TYPE_HEADER);
            } else {
                return mAdapter.onCreateViewHolder(parent, viewType);
            }
            // The same View object backs every holder of its type; the empty subclass is there
            // because ViewHolder is abstract.
            return new ViewHolder(fullWidth(v)) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only inner rows are bound, at their own positions; the tips and header views have
            // nothing to bind.
            int pos = position - 1 - headerViews.size();
            if (pos >= 0 && pos < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, pos);
            }
        }
    }
}
