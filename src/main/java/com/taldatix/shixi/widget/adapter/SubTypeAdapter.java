/*
 * Uses the base title rows with their background colours swapped, so the selected sub-type shows
 * white against the grey of the others; getItemAt narrows the item to SXSubTypeItem.
 */
package com.taldatix.shixi.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.SXSubTypeItem;

import java.util.List;

/**
 * Sub-types of the selected position type (the second column of the internship position menu).
 */
public class SubTypeAdapter extends TitleListAdapter {

    public SubTypeAdapter(Context context, List<? extends BaseItem> items) {
        super(context, items);
    }

    @Override
    public SXSubTypeItem getItemAt(int position) {
        // The cast throws for an item of any other type, so the list must hold sub-type items; out
        // of range it still returns null.
        return (SXSubTypeItem) super.getItemAt(position);
    }

    @Override
    protected void bindRow(TextView row, boolean selected) {
        super.bindRow(row, selected);
        row.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F5F5F5"));
    }
}
