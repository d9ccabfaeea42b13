/*
 * Callback for a tap or long press on the list entry at a given position.
 */
package com.taldatix.shixi.tools;

import android.view.View;

/**
 * 列表点击通用监听
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
