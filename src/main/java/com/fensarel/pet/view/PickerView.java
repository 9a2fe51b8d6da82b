package com.fensarel.pet.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical option wheel: the options scroll under a finger, the one in the middle is the selected
 * one (drawn largest), and when the finger lifts the nearest option snaps to the middle and is
 * reported to the onSelectListener.
 */
public class PickerView extends View {

    /** Rows visible at once. */
    private static final int ROWS = 5;

    private List<String> mDataList = new ArrayList<>();
    private int mCurrent = 0;
    /** Distance the rows are drawn away from their resting place, in pixels. */
    private float mMoveLen = 0;
    private float mLastDownY;
    private Paint mPaint;
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrent = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Puts the given option in the middle; an option not in the list leaves the wheel as it is.
     */
    public void setSelected(String text) {
        int index = mDataList.indexOf(text);
        if (index >= 0) {
            mCurrent = index;
            mMoveLen = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return getHeight() / (float) ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowH = rowHeight();
        float center = getHeight() / 2f;
        float maxSize = rowH * 0.5f;
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            int index = mCurrent + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = center + i * rowH + mMoveLen;
            // 1 in the middle, falling to 0 at the top and bottom edges.
            float f = 1 - Math.min(1f, Math.abs(y - center) / center);
            mPaint.setTextSize(maxSize * (0.6f + 0.4f * f));
            mPaint.setColor(Color.argb((int) (255 * (0.25f + 0.75f * f)), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return false;
        }
        float rowH = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Moving down brings the earlier options to the middle.
                while (mMoveLen > rowH / 2 && mCurrent > 0) {
                    mCurrent--;
                    mMoveLen -= rowH;
                }
                while (mMoveLen < -rowH / 2 && mCurrent < mDataList.size() - 1) {
                    mCurrent++;
                    mMoveLen += rowH;
                }
                // At either end the wheel stops half a row past the last option.
                mMoveLen = Math.max(-rowH / 2, Math.min(rowH / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrent));
                }
                mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
                mAnimator.setDuration(150);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mMoveLen = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.start();
                break;
        }
        return true;
    }
}
