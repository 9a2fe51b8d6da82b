package com.fensarel.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fan-out menu. The first child is the main button, kept in the bottom-right corner (inside the
 * padding); the other children are the items, laid out on a quarter circle above and left of it.
 * Clicking the main button opens or closes the menu; clicking an item reports the item's child
 * index (1 for the first item) to the OnMenuItemClickListener.
 */
public class ArcMenu extends ViewGroup {

    private boolean isOpen = false;
    private int mRadius;
    private OnMenuItemClickListener mListener;

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = (int) (100 * getResources().getDisplayMetrics().density);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(300);
            }
        });
        for (int i = 1; i < getChildCount(); i++) {
            final int pos = i;
            View item = getChildAt(i);
            // Items are hidden while the menu is closed, so they take no touches. INVISIBLE rather
            // than GONE keeps them measured and laid out at their places.
            item.setVisibility(INVISIBLE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(v, pos);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View main = getChildAt(0);
        int w = mRadius + main.getMeasuredWidth() * 2 + getPaddingLeft() + getPaddingRight();
        int h = mRadius + main.getMeasuredHeight() * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        int mw = main.getMeasuredWidth();
        int mh = main.getMeasuredHeight();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        main.layout(right - mw, bottom - mh, right, bottom);
        int cx = right - mw / 2;
        int cy = bottom - mh / 2;
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i + 1);
            // From straight up (first item) to straight left (last item).
            double angle = count == 1 ? 0 : Math.PI / 2 * i / (count - 1);
            int x = cx - (int) (mRadius * Math.sin(angle));
            int y = cy - (int) (mRadius * Math.cos(angle));
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            item.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }

    /**
     * Opens a closed menu or closes an open one; the items move between the main button and their
     * places in duration milliseconds.
     */
    public void toggleMenu(int duration) {
        isOpen = !isOpen;
        View main = getChildAt(0);
        main.animate().rotation(isOpen ? 45 : 0).setDuration(duration).start();
        int cx = main.getLeft() + main.getWidth() / 2;
        int cy = main.getTop() + main.getHeight() / 2;
        for (int i = 1; i < getChildCount(); i++) {
            final View item = getChildAt(i);
            float dx = cx - (item.getLeft() + item.getWidth() / 2);
            float dy = cy - (item.getTop() + item.getHeight() / 2);
            item.animate().cancel();
            if (isOpen) {
                item.setTranslationX(dx);
                item.setTranslationY(dy);
                item.setAlpha(0);
                item.setVisibility(VISIBLE);
                item.animate().translationX(0).translationY(0).alpha(1)
                        .setDuration(duration).start();
            } else {
                item.animate().translationX(dx).translationY(dy).alpha(0)
                        .setDuration(duration).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                item.setVisibility(INVISIBLE);
                            }
                        }).start();
            }
        }
    }
}
