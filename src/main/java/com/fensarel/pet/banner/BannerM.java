/*
 * A ViewPager that turns through a list of banner pages. The setters copy the beans, set the
 * interval and set the click listener, then show() builds a fresh adapter and starts a runnable.
 * The runnable moves to the next page, wrapping to the first, and reposts itself every interval.
 * Detaching cancels it, and reattaching restarts it once show() has been called. Call the setters
 * before show(), because pages read the beans and the listener when they are created.
 */
package com.fensarel.pet.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per BannerBean, turned to the next page every few seconds once
 * show() is called. A clicked page is passed to the click listener with its BannerBean as tag.
 */
public class BannerM extends ViewPager {
    private final List<BannerBean> beans = new ArrayList<>();
    private OnClickListener mItemClickListener;
    /**
     * Given in seconds and multiplied by 1000L when posted, so 3 becomes a 3000 ms delay; the long
     * multiply keeps large values from overflowing an int.
     */
    private int intervalTime = 3;//秒
    /**
     * Set only by show() and never cleared; it decides whether reattaching restarts the turning.
     */
    private boolean showing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With 4 beans on page 3, (3 + 1) % 4 = 0 goes back to the first page. With 0 or 1
            // bean the page stays put, but the runnable still reposts itself.
            if (beans.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % beans.size());
            }
            postDelayed(this, intervalTime * 1000L);
        }
    };

    public BannerM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The beans are copied into this view's own list, so later changes to the caller's list are
     * not seen.
     */
    public BannerM setBannerBeanList(List<BannerBean> list) {
        beans.clear();
        beans.addAll(list);
        return this;
    }

    /**
     * @param seconds time each page stays before the next one
     */
    public BannerM setIntervalTime(int seconds) {
        // Takes effect the next time the runnable is posted.
        intervalTime = seconds;
        return this;
    }

    /**
     * The listener is read when each page is created, so pages that already exist keep the
     * listener they were given.
     */
    public BannerM setOnItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    /**
     * Builds the pages and starts turning them.
     */
    public void show() {
        setAdapter(new BannerAdapter());
        showing = true;
        // Removing first keeps repeated show() calls from stacking several runnables, which would
        // turn the pages faster.
        removeCallbacks(turn);
        postDelayed(turn, intervalTime * 1000L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer restarts with a full interval after reattaching, whatever time was left before
        // the view was detached.
        if (showing) {
            removeCallbacks(turn);
            postDelayed(turn, intervalTime * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled here so the self-reposting runnable does not keep running while the view is
        // off the window.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView without recycling; the bean is stored as its tag so the
            // click listener can get it with getTag().
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setTag(beans.get(position));
            iv.setOnClickListener(mItemClickListener);
            ImageLoader.getInstance().displayImage(beans.get(position).getImage(), iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
