/*
 * Builds a list row for a hot-content entry from a JSON object. The constructor copies the id,
 * company name and logo URL, and bindView puts the logo, the company as title and a subtitle into
 * the row's views. The subtitle comes from getSubtitle, which is empty here; subclasses override
 * it to supply their own second line.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class HotContentItem extends BaseItem {
    protected int itemId;
    protected String logoUrl;
    protected String company;

    public HotContentItem() {
    }

    /**
     * A null object leaves itemId at 0 and both strings null, so bindView then hands null to the
     * logo and title views.
     */
    public HotContentItem(JSONObject jsonObject) {
        super();
        if (jsonObject != null) {
            itemId = BaseItem.getIntValueByKeyForJSON(jsonObject, "id", 0);
            company = BaseItem.getStringValueByKeyForJSON(jsonObject, "company", "");
            logoUrl = BaseItem.getStringValueByKeyForJSON(jsonObject, "logoUrl", "");
        }
    }

    public String getSubtitle() {
        return "";
    }

    public int getItemId() {
        return itemId;
    }


    @Override
    public void bindView(View convertView) {
        ImageView logoView = (ImageView) convertView.findViewById(R.id.image_logo);
        bindLogoImage(logoView, logoUrl);

        TextView texView = (TextView) convertView.findViewById(R.id.text_item_title);
        texView.setText(company);

        texView = (TextView) convertView.findViewById(R.id.text_subtitle);
        texView.setText(getSubtitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_hot_content;
    }
}
