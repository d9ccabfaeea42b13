/*
 * Binds one list row for an XYZPListItem whose default kind is "sx": title, saved, official and
 * top markers, date, city, keyword items and logo. Inherited state such as highlighted, official2,
 * cityText and keywordList drives the row. Styling is applied in two passes. The first pass sets
 * the title color from highlighted. The expired branch at the end then sets the final colors, logo
 * alpha and official icon, so each bind resets every view's look.
 */
package com.taldatix.shixi.Item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.ItemsGroupLinearLayout;

import org.json.JSONObject;

public class SXXXListItem extends XYZPListItem {

    public SXXXListItem(JSONObject list) {
        super(list);
    }

    @Override
    public String getDefaultKind() {
        return "sx";
    }

    @Override
    public void bindView(View v) {

        TextView titleText = (TextView) v.findViewById(R.id.title_view_id);
        // Shows the display company rather than a title field, passed through formatStrikeHtml.
        titleText.setText(formatStrikeHtml(getDisplayCompany()));
        if (highlighted) {
            titleText.setTextColor(Color.parseColor("#666666"));
        } else {
            titleText.setTextColor(Color.BLACK);
        }

        // Each marker is set both to visible and to gone in its branches, so a reused view never
        // keeps the state of an earlier item.
        View saveView = v.findViewById(R.id.save_state_view_id);
        if (isSaved()) {
            saveView.setVisibility(View.VISIBLE);
        } else {
            saveView.setVisibility(View.GONE);
        }

        ImageView officialView = (ImageView) v.findViewById(R.id.official_state_view_id);
        View topView = v.findViewById(R.id.top_state_view_id);
        View oldView = v.findViewById(R.id.old_state_view_id);

        if (official2) {
            officialView.setVisibility(View.VISIBLE);
        } else {
            officialView.setVisibility(View.GONE);
        }

        if (isTop()) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

        TextView countText = (TextView) v.findViewById(R.id.text_counts);
        countText.setText(getDateText());
        TextView subTitleText = (TextView) v.findViewById(R.id.sub_title_text_id);
        // A null or empty city shows the nationwide label instead.
        if (TextUtils.isEmpty(cityText)) {
            subTitleText.setText("全国");
        } else {
            subTitleText.setText(cityText);
        }
        ItemsGroupLinearLayout keywordLayout = (ItemsGroupLinearLayout) v.findViewById(R.id.end_title_text_id);
        // Cleared first so keywords from an earlier bind of the same view are not kept.
        keywordLayout.clearItems();
        keywordLayout.addItems(keywordList);

        ImageView logo = (ImageView) v.findViewById(R.id.item_icon_image_id);
        loadLogo(logo);
        // Expired rows show the old marker, draw the logo at alpha 100 out of 255, grey all text
        // and use the grey official icon. Otherwise each of these is restored, including alpha 255
        // and the title color chosen from highlighted.
        if (isExpired()) {
            oldView.setVisibility(View.VISIBLE);
            logo.setAlpha(100);
            titleText.setTextColor(Color.parseColor("#aaaaaa"));
            countText.setTextColor(Color.parseColor("#cccccc"));
            subTitleText.setTextColor(Color.parseColor("#cccccc"));
            keywordLayout.setTextColor(Color.parseColor("#cccccc"));
            officialView.setImageResource(R.drawable.icon_offical_grey);
        } else {
            oldView.setVisibility(View.GONE);
            logo.setAlpha(255);
            if (highlighted) {
                titleText.setTextColor(Color.parseColor("#8A8D91"));
            } else {
                titleText.setTextColor(Color.parseColor("#515459"));
            }
            countText.setTextColor(Color.parseColor("#8A8D91"));
            subTitleText.setTextColor(Color.parseColor("#8A8D91"));
            keywordLayout.setTextColor(Color.parseColor("#aaaaaa"));
            officialView.setImageResource(R.drawable.icon_official);
        }
    }

}
