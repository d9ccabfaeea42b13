package com.taldatix.shixi.widget.adapter;

import android.content.Context;

import com.taldatix.shixi.Item.BaseItem;

import java.util.List;

/**
 * Single-choice list of titles (the left column of a filter menu).
 */
public class SimpleTitleAdapter extends TitleListAdapter {

    public SimpleTitleAdapter(Context context, List<? extends BaseItem> items) {
        super(context, items);
    }
}
