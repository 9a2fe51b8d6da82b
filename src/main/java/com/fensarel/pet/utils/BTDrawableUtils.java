/*
 * Puts one compound icon on a TextView, left or right, and clears the other three slots; both
 * paths load the icon through getDrawable.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 给 TextView 换左侧或右侧的小图标（单选框、状态、点赞、性别）。
 */
public class BTDrawableUtils {

    /** 图标放在文字左边，其余方向清空 */
    public static void setDrawable(Context context, int resId, TextView textView) {
        textView.setCompoundDrawables(getDrawable(context, resId), null, null, null);
    }

    /** 图标放在文字右边，其余方向清空 */
    public static void setDrawableRight(Context context, int resId, TextView textView) {
        textView.setCompoundDrawables(null, null, getDrawable(context, resId), null);
    }

    private static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size here; without them the icon has no size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
