/*
 * Shows the bitmap in a child ImageView through one shared Matrix. A size change rebuilds the
 * square frame and refits the image. Pinch and drag post changes onto that matrix, and applyMatrix
 * then pushes it back so the frame stays covered before handing it to the view. clip() inverts the
 * same matrix to turn the frame into bitmap pixels. fitImage needs both a bitmap and a laid-out
 * frame, so setImageBitmap and onSizeChanged each check for the other before calling it.
 */
package com.fensarel.pet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crop view: an image that can be dragged and pinch-zoomed under a square clip frame, the area
 * outside the frame darkened. The image always covers the frame; clip() returns the part of the
 * bitmap inside it.
 */
public class ClipImageLayout extends FrameLayout {

    private ImageView mImageView;
    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private float mMinScale;
    /** The clip frame, in view coordinates. */
    private RectF mFrame = new RectF();
    /**
     * Margin kept between the frame and each side of the shorter view dimension.
     */
    private int mHorizontalPadding;
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    /**
     * Finger count at the last event; reset to 0 on up or cancel so the next gesture re-anchors
     * even with the same count.
     */
    private int mLastPointerCount;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // At most four times the scale that just covers the frame.
                float target = Math.max(mMinScale, Math.min(mMinScale * 4, scale * detector.getScaleFactor()));
                // Scales by the ratio about the pinch centre, e.g. min 1, scale 2, factor 3 gives
                // target min(4, 6) = 4, so the matrix is scaled by 2.
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // Before the first layout the frame is empty; onSizeChanged fits the image then.
        if (getWidth() > 0) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. 1080x1920 at density 2: padding 40, side 1000, frame (40, 460, 1040, 1460).
        int side = Math.min(w, h) - 2 * mHorizontalPadding;
        mFrame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        if (mBitmap != null) {
            fitImage();
        }
    }

    /** Scales the image to just cover the frame and centres it. */
    private void fitImage() {
        // The larger ratio makes both sides cover the frame, e.g. a 2000x1000 bitmap and a 1000
        // frame give max(0.5, 1.0) = 1.0.
        mMinScale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mMinScale) / 2,
                (getHeight() - mBitmap.getHeight() * mMinScale) / 2);
        applyMatrix();
    }

    private float getScale() {
        // Only the X scale is read; the matrix is only ever scaled equally on both axes, so it
        // stands for both.
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back where it leaves part of the frame uncovered, then shows it. */
    private void applyMatrix() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Since the scale never drops below mMinScale, the image is at least as wide as the frame,
        // so closing a gap on one side cannot open one on the other.
        if (rect.left > mFrame.left) {
            dx = mFrame.left - rect.left;
        } else if (rect.right < mFrame.right) {
            dx = mFrame.right - rect.right;
        }
        if (rect.top > mFrame.top) {
            dy = mFrame.top - rect.top;
        } else if (rect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The detector sees every event first; translation below runs alongside any pinch.
        mScaleDetector.onTouchEvent(event);
        // The drag follows the middle of all fingers; a finger added or lifted starts it anew.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in finger count moves the averaged point, which would otherwise show up as a
        // sudden jump.
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                applyMatrix();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so it lies over the image.
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xaa000000);
        canvas.drawRect(0, 0, w, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
        // The side bands span only the frame's height, so no area is darkened twice.
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrame, mPaint);
    }

    /**
     * The part of the bitmap under the clip frame, at the bitmap's own resolution.
     */
    public Bitmap clip() {
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates to bitmap pixels. With the 2000x1000 example, the
        // translation is (-460, 460), so the frame maps to (500, 0, 1500, 1000).
        mMatrix.invert(inverse);
        RectF src = new RectF(mFrame);
        inverse.mapRect(src);
        // Rounding can land a pixel past the bitmap edge; the clamps keep the rectangle inside it.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(src.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(src.height()));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }
}
