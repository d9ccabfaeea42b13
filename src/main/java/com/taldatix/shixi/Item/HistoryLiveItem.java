/*
 * Extends a live-stream item with replay points. The constructor parses the points array after the
 * parent has read the common fields, keeping every point plus a second list of those marked hot.
 * bindView fills in the company, title, time, clicks and logo, and loads the cover under a history
 * mask. It lists the hot points' titles as tags in a section that is shown only when there are
 * any. A pass-card icon appears when the item has one.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.LiveCoverImageView;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLiveItem extends LiveItem {

    /**
     * Field initializers run after super(jsonObj) returns, so both lists exist before the
     * constructor body adds to them.
     */
    private List<LivePointItem> points = new ArrayList<LivePointItem>();
    private List<LivePointItem> highlightPoints = new ArrayList<LivePointItem>();

    public HistoryLiveItem(JSONObject jsonObj) {
        super(jsonObj);
        try {
            if (jsonObj.has("points")) {
                JSONArray jArray = jsonObj.getJSONArray("points");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        LivePointItem tmp = new LivePointItem(jArray.getJSONObject(i));
                        points.add(tmp);
                        // A hot point is added to both lists as the same object.
                        if (tmp.isHot()) {
                            highlightPoints.add(tmp);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop; points parsed before it are kept.
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View convertView) {

        ImageView liveImage = (ImageView) convertView.findViewById(R.id.image_live);
        TextView companyShortNameText = (TextView) convertView.findViewById(R.id.text_company_short_name);
        TextView text_title = (TextView) convertView.findViewById(R.id.text_title);

        ImageView logoImage = (ImageView) convertView.findViewById(R.id.image_logo);

        TextView text_time = (TextView) convertView.findViewById(R.id.text_live_time);
        TextView text_total_clicks = (TextView) convertView.findViewById(R.id.text_total_clicks);
        View layout_section = convertView.findViewById(R.id.layout_section);
        TagGroup taldatixTagGroup = (TagGroup) convertView.findViewById(R.id.section_group_id);

        ImageView passCardImageView = (ImageView) convertView.findViewById(R.id.image_passcard);

        companyShortNameText.setText(getCompanyName());
        text_title.setText(title);
        text_time.setText(getDateTimeText());
        text_total_clicks.setText(getClicksText());

        bindLogoImage(logoImage, getLogoUrl());

        liveImage.setAdjustViewBounds(true);
        ((LiveCoverImageView) liveImage).setMaskDrawable(convertView.getResources().getDrawable(R.drawable.fg_live_history_image));

        loadCover(liveImage, getCoverUrl());

        // The tags are rebuilt on every bind from the hot points' titles, in array order, and the
        // section is removed with GONE when there are none.
        if (highlightPoints.size() > 0) {
            layout_section.setVisibility(View.VISIBLE);
            List<String> tagList = new ArrayList<String>();
            for (int i = 0; i < highlightPoints.size(); i++) {
                tagList.add(highlightPoints.get(i).getTitle());
            }
            taldatixTagGroup.setTags(tagList);
        } else {
            layout_section.setVisibility(View.GONE);
        }

        if (hasPasscard()) {
            passCardImageView.setVisibility(View.VISIBLE);
        } else {
            passCardImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_history_live;
    }

}
