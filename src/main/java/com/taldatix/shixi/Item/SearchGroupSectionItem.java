/*
 * A search-result group header. The constructor stores its title through setTitle, and bindView
 * shows that title in the header's title text view.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class SearchGroupSectionItem extends BaseItem{

    public SearchGroupSectionItem(String title) {
        this.setTitle(title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_group_section_layout;
    }

    @Override
    public void bindView(View view) {
        TextView titleTextView=(TextView)view.findViewById(R.id.title_text_id);
        titleTextView.setText(this.getTitle());
    }
}
