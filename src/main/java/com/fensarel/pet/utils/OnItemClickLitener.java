package com.fensarel.pet.utils;

import android.view.View;

/**
 * Click on an item (or on a view inside it) of an adapter's list.
 */
public interface OnItemClickLitener {
    void onItemClick(View view, int position);
}
