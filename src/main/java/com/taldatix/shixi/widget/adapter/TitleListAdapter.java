/*
 * Holds a list of items and a single selected position, and shows each item's title in a TextView
 * row. getView reuses any TextView handed in or calls createRow, sets the title, then calls
 * bindRow with whether the row is the selected one; subclasses change the look by overriding those
 * two hooks. Every change of items or selection calls notifyDataSetChanged so the attached list
 * rebinds its rows.
 */
package com.taldatix.shixi.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List or grid of item titles with one selected position (-1: none). The menu adapters of the
 * filter screens share it; each one styles its row in bindRow.
 */
public class TitleListAdapter extends BaseAdapter {

    protected static final int SELECTED_TEXT_COLOR = Color.parseColor("#F76120");
    protected static final int NORMAL_TEXT_COLOR = Color.parseColor("#333333");

    protected Context context;
    protected List<? extends BaseItem> items;
    protected int selectedPosition = -1;

    public TitleListAdapter(Context context, List<? extends BaseItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItemAt need no null checks.
        this.items = items != null ? items : new ArrayList<BaseItem>();
    }

    public void setItems(List<? extends BaseItem> newItems) {
        items = newItems != null ? newItems : new ArrayList<BaseItem>();
        // A selection past the end of the new list is dropped; one still in range stays on the
        // same index, whatever item now sits there. Selected 5 with a new list of 3 gives none.
        if (selectedPosition >= items.size()) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // There is no range check: a position outside the list leaves every row unselected.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Selects the row whose item equals the given one; none when it is null or absent. */
    public void selectItem(BaseItem item) {
        // indexOf compares with equals and gives -1 when the item is absent, which means no
        // selection.
        setSelectedPosition(item == null ? -1 : items.indexOf(item));
    }

    public BaseItem getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView is taken as a recycled row; bindRow overwrites its earlier look.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createRow();
        BaseItem item = getItemAt(position);
        textView.setText(item != null ? item.getShowTitle() : "");
        bindRow(textView, position == selectedPosition);
        return textView;
    }

    protected TextView createRow() {
        TextView textView = new TextView(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding is a third of the 44dp row height by integer division: 44 px at
        // density 1 gives 14 px.
        textView.setPadding(height / 3, 0, height / 3, 0);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    protected void bindRow(TextView row, boolean selected) {
        // Each state sets all three properties, so a recycled row keeps nothing from its previous
        // position.
        row.setSelected(selected);
        row.setTextColor(selected ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
        row.setBackgroundColor(selected ? Color.parseColor("#F5F5F5") : Color.WHITE);
    }
}
