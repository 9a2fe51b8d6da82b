/*
 * Builds a self-updating countdown TextView. The constructor loads the number background, creates
 * the view and renders the full duration with show, so the text is ready before counting starts;
 * getmDateTv then starts one CountDownTimer whose ticks call show again. show wraps each run of
 * digits in a NumberSpan, which reads the shared numberBg and textColor at draw time. Detaching
 * from the window cancels the timer.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 倒计时文字：按格式（如 "HH:mm:ss"）每秒刷新剩余时间，数字块画在给定的背景图上，分隔符用间隔色。
 * H 为总小时数（可超过 24），m 为分，s 为秒；格式里的其他字符原样作分隔符。
 * getmDateTv() 开始计时，文字离开窗口时停止。
 */
public class TimerUtils {
    private final TextView mDateTv;
    private final String format;
    private final Drawable numberBg;
    private final long millis;
    private int textColor = Color.WHITE;
    /**
     * Null until getmDateTv starts the countdown; the detach listener also reads it.
     */
    private CountDownTimer timer;

    private TimerUtils(Context context, long millis, String format, int drawableRes) {
        this.millis = millis;
        this.format = format;
        this.numberBg = ContextCompat.getDrawable(context, drawableRes);
        mDateTv = new TextView(context);
        mDateTv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    // The field keeps the cancelled timer, so a later getmDateTv returns the view
                    // without restarting the countdown.
                    timer.cancel();
                }
            }
        });
        show(millis);
    }

    /**
     * @param millis      倒计时总毫秒数
     * @param format      显示格式，如 "HH:mm:ss"
     * @param drawableRes 数字块的背景
     */
    public static TimerUtils getTimer(Context context, long millis, String format, int drawableRes) {
        return new TimerUtils(context, millis, format, drawableRes);
    }

    public TimerUtils setTimerPadding(int left, int top, int right, int bottom) {
        mDateTv.setPadding(left, top, right, bottom);
        return this;
    }

    /** 数字颜色 */
    public TimerUtils setTimerTextColor(int color) {
        textColor = color;
        mDateTv.invalidate();
        return this;
    }

    /** 文字大小，单位像素 */
    public TimerUtils setTimerTextSize(int size) {
        mDateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    /** 分隔符颜色 */
    public TimerUtils setTimerGapColor(int color) {
        // Plain characters use the TextView's colour, while NumberSpan swaps in textColor for the
        // digits, so this colours only the separators.
        mDateTv.setTextColor(color);
        return this;
    }

    /** 开始倒计时并返回显示它的 TextView */
    public TextView getmDateTv() {
        if (timer == null) {
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long left) {
                    // The shown seconds are left / 1000 rounded down, so 2999 ms displays as 2
                    // seconds.
                    show(left);
                }

                @Override
                public void onFinish() {
                    show(0);
                }
            }.start();
        }
        return mDateTv;
    }

    private void show(long left) {
        long seconds = left / 1000;
        SpannableStringBuilder text = new SpannableStringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int end = i;
            // Counts a run of equal characters, and the run length sets the digit width, so "HH"
            // pads to two digits and "H" adds no padding.
            while (end < format.length() && format.charAt(end) == c) {
                end++;
            }
            // -1 marks a literal run. Hours are not wrapped at 24: 3725 seconds with "HH:mm:ss"
            // gives "01:02:05", and 100 hours prints three digits because the width is only a
            // minimum.
            long value = c == 'H' ? seconds / 3600 : c == 'm' ? seconds / 60 % 60 : c == 's' ? seconds % 60 : -1;
            if (value < 0) {
                text.append(format, i, end);
            } else {
                int start = text.length();
                text.append(String.format("%0" + (end - i) + "d", value));
                text.setSpan(new NumberSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        mDateTv.setText(text);
    }

    /** 数字块：先画背景图（加上它自带的内边距），再用数字颜色画字 */
    private class NumberSpan extends ReplacementSpan {
        private final Rect pad = new Rect();

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (numberBg != null) {
                // With no background the padding stays zero, and the block is just as wide as its
                // digits.
                numberBg.getPadding(pad);
            }
            if (fm != null) {
                // Filling fm with the paint's metrics keeps the line height the same as for plain
                // text.
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(text, start, end)) + pad.left + pad.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // Calls getSize again to get the same width and to refresh pad before drawing.
            int width = getSize(paint, text, start, end, null);
            if (numberBg != null) {
                numberBg.setBounds((int) x, top, (int) x + width, bottom);
                numberBg.draw(canvas);
            }
            int color = paint.getColor();
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x + pad.left, y, paint);
            // The paint is shared with the rest of the line, so its colour is put back.
            paint.setColor(color);
        }
    }
}
