package com.fensarel.pet.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that swipes left to show an action (delete). It holds two children: the first is the
 * action view, kept at the right end behind the row; the second is the row itself, which is
 * dragged left by up to the action's width. Letting go past half of it, or flinging left, opens
 * the row; the OnSwipeStatusListener hears each new status.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);
    }

    private final ViewDragHelper mDragHelper;
    private View hiddenView;
    private View itemView;
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == itemView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return hiddenView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-hiddenView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                boolean open = xvel < 0 || (xvel == 0 && child.getLeft() < -hiddenView.getWidth() / 2);
                setStatus(open ? Status.Open : Status.Close, true);
            }
        });
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes the row, sliding it when smooth is true.
     */
    public void setStatus(Status status, boolean smooth) {
        this.status = status;
        int left = status == Status.Open ? -hiddenView.getWidth() : 0;
        if (smooth && mDragHelper.smoothSlideViewTo(itemView, left, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            requestLayout();
        }
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = hiddenView.getMeasuredWidth();
        hiddenView.layout(getWidth() - w, 0, getWidth(), hiddenView.getMeasuredHeight());
        int l = status == Status.Open ? -w : 0;
        itemView.layout(l, 0, l + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
