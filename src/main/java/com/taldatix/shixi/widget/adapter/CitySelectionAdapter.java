/*
 * Centres each title at 13sp on the base row and replaces the base styling entirely: bindRow does
 * not call the superclass, so a selected cell gets its own background drawable and green text
 * instead of the base colours.
 */
package com.taldatix.shixi.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;

import java.util.List;

/**
 * Single-choice grid of titles drawn as the city-selection cells.
 */
public class CitySelectionAdapter extends TitleListAdapter {

    public CitySelectionAdapter(Context context, List<? extends BaseItem> items) {
        super(context, items);
    }

    @Override
    protected TextView createRow() {
        TextView textView = super.createRow();
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return textView;
    }

    @Override
    protected void bindRow(TextView row, boolean selected) {
        row.setSelected(selected);
        row.setBackgroundResource(selected ? R.drawable.bg_selection_city_choose : R.drawable.bg_selection_city);
        // Both branches set background and colour, so a recycled cell keeps nothing from its
        // earlier binding.
        row.setTextColor(selected ? Color.parseColor("#31C27C") : Color.parseColor("#6C7582"));
    }
}
