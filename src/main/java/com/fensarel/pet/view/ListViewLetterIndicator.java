/*
 * setData scans the list once and keeps, for each new letter, the letter and its first position in
 * two lists that share indexes. onDraw and onTouchEvent both take their geometry from rowHeight()
 * and top(), so the row under a finger is the letter drawn there. A touch moves the list only
 * after setData has supplied a list and at least one letter.
 */
package com.fensarel.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.PetSYInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index beside a list: one row per initial letter found in the (sorted) data, from top to
 * bottom. Touching or sliding over a letter scrolls the list to the first item with that letter.
 */
public class ListViewLetterIndicator extends View {

    private AbsListView mListView;
    private List<String> mLetters = new ArrayList<>();
    /** Position in the list of the first item of each letter. */
    private List<Integer> mPositions = new ArrayList<>();
    /**
     * Index into mLetters of the highlighted row, or -1 when none is touched.
     */
    private int mTouched = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public ListViewLetterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * mDensity);
    }

    public void setData(AbsListView listView, List<PetSYInfo> data) {
        mListView = listView;
        mLetters.clear();
        mPositions.clear();
        for (int i = 0; i < data.size(); i++) {
            String letter = data.get(i).getLetter();
            // A null or empty letter falls under "#"; otherwise only the first character counts,
            // upper-cased.
            letter = letter == null || letter.isEmpty() ? "#" : letter.substring(0, 1).toUpperCase();
            // Only a letter's first occurrence is kept, so rows follow the order in which letters
            // first appear.
            if (!mLetters.contains(letter)) {
                mLetters.add(letter);
                mPositions.add(i);
            }
        }
        mTouched = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width defaults to 24dp; the height takes whatever the parent offers.
        setMeasuredDimension(resolveSize((int) (24 * mDensity), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Rows are 20dp high, or less where all letters would not fit; the column is centred. */
    private float rowHeight() {
        // max(1, ...) prevents division by zero with no letters. E.g. height 400, density 2, 26
        // letters: min(40, 15.38) = 15.38.
        return Math.min(20 * mDensity, getHeight() / (float) Math.max(1, mLetters.size()));
    }

    private float top() {
        // Leftover height is split above and below.
        return (getHeight() - rowHeight() * mLetters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowH = rowHeight();
        float top = top();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(), i == mTouched ? R.color.blue_815ae9 : R.color.black_666666));
            // Adds half the ascent/descent sum (ascent is negative) so the glyphs centre on the
            // row's middle.
            float y = top + rowH * i + rowH / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListView == null || mLetters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // E.g. top 100, row 40, y 190 gives 2.25, so 2. Touches above or below are clamped
                // into range.
                int index = (int) ((event.getY() - top()) / rowHeight());
                index = Math.max(0, Math.min(mLetters.size() - 1, index));
                // The list moves only when the row changes, not on every move event.
                if (index != mTouched) {
                    mTouched = index;
                    mListView.setSelection(mPositions.get(index));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                invalidate();
                break;
        }
        return true;
    }
}
