package com.taldatix.shixi.widget.adapter;

import android.content.Context;

/**
 * Grid of the options of one internship filter (days a week, salary, education, ...); it starts
 * empty and gets its options from setItems.
 */
public class SXOptionAdapter extends CitySelectionAdapter {

    public SXOptionAdapter(Context context) {
        super(context, null);
    }
}
