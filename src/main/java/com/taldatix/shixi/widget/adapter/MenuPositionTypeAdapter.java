package com.taldatix.shixi.widget.adapter;

import android.content.Context;

import com.taldatix.shixi.Item.BaseItem;

import java.util.List;

/**
 * Position types (the first column of the internship position menu).
 */
public class MenuPositionTypeAdapter extends TitleListAdapter {

    public MenuPositionTypeAdapter(Context context, List<? extends BaseItem> items) {
        super(context, items);
    }
}
