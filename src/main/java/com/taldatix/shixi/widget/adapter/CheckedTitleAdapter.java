/*
 * Keeps the text colours and backgrounds of TitleListAdapter and adds a check mark at the right
 * end of the selected row only; the 0 for other rows clears a mark left on a recycled row.
 */
package com.taldatix.shixi.widget.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;

import java.util.List;

/**
 * Single-choice list of titles whose selected row carries a check mark.
 */
public class CheckedTitleAdapter extends TitleListAdapter {

    public CheckedTitleAdapter(Context context, List<? extends BaseItem> items) {
        super(context, items);
    }

    @Override
    protected void bindRow(TextView row, boolean selected) {
        super.bindRow(row, selected);
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.widget_check_mark : 0, 0);
    }
}
