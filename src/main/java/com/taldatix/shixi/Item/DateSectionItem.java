/*
 * A list section header whose getType reports SECTION and whose beAbleClick returns false;
 * bindView writes the item's title into the date section text view.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class DateSectionItem extends BaseItem {
    public DateSectionItem(String keyword) {
        super(keyword);
    }

    @Override
    public int getType() {
        return SECTION;
    }

    @Override
    public boolean beAbleClick() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.date_section_item_layout;
    }

    @Override
    public void bindView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.date_section_view_id);
        textView.setText(this.getTitle());
    }
}
