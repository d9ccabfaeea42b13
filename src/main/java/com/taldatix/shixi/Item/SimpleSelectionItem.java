/*
 * Selectable list entry with a string id and a checked flag. bindView styles item_selection_city
 * by that flag, and equals treats two such entries as equal when their ids match, which is what
 * list lookups like contains and indexOf rely on.
 */
package com.taldatix.shixi.Item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.io.Serializable;

public class SimpleSelectionItem extends BaseItem implements Serializable {
    /**
     * Starts as "" rather than null, so equals can call id.equals without a null check.
     */
    public String id = "";
    public boolean isChecked;
    public SimpleSelectionItem(){}
    public SimpleSelectionItem(String title){
        super(title);
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_selection_city;
    }

    @Override
    public void bindView(View v) {
        TextView itemText  = (TextView) v.findViewById(R.id.item_text_id);
        LinearLayout outerLayout = (LinearLayout)  v.findViewById(R.id.outer_layout);

        itemText.setText(getTitle());

        // An empty or null title gets no outer drawable, only a white text background. Otherwise
        // the text background is cleared and the checked flag picks both the outer drawable and
        // the text colour.
        if(!TextUtils.isEmpty(getTitle())) {
            itemText.setBackgroundResource(0);
            if (isChecked) {
                outerLayout.setBackgroundResource(R.drawable.bg_selection_city_choose);
                itemText.setTextColor(Color.parseColor("#31C27C"));
            } else {
                outerLayout.setBackgroundResource(R.drawable.bg_selection_city);
                itemText.setTextColor(Color.parseColor("#6C7582"));
            }
        }else{
            outerLayout.setBackgroundResource(0);
            itemText.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof SimpleSelectionItem) {
            SimpleSelectionItem item = (SimpleSelectionItem) o;
            // Titles are ignored, so two entries that both keep the default "" id count as equal.
            result = this.id.equals(item.id);
        } else {
            result = super.equals(o);
        }
        return result;
    }
}
