/*
 * A position group header that shows its title, a "N个" count and an icon. The title picks the
 * icon, and setCount supplies the number before bindView.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

/**
 * 职位分组项
 */
public class PositionSectionItem extends BaseItem {
    /**
     * Stays 0 until setCount is called, so an unset header reads "0个".
     */
    private int count = 0;

    public PositionSectionItem(String keyword) {
        super(keyword);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getLayoutId() {
        return R.layout.position_section_item_layout;
    }

    @Override
    public void bindView(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text_id);
        titleView.setText(this.getTitle());

        TextView subTitleView = (TextView) view.findViewById(R.id.subtitle_text_id);
        subTitleView.setText(count + "个");

        ImageView typeIconView = (ImageView) view.findViewById(R.id.type_icon_image_id);
        // Only the exact title "全职职位" gets the full-position icon; every other title, including an
        // empty one, gets the part-time icon.
        if (getTitle().equals("全职职位")) {
            typeIconView.setImageResource(R.drawable.section_full_position_logo);
        } else {
            typeIconView.setImageResource(R.drawable.section_part_position_logo);
        }


    }


}
