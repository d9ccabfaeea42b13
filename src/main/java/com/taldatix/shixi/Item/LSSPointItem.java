package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONObject;

/**
 * [{
 * "title":"开场",
 * "time":"00:00:00",
 * "second":0
 * }]
 */
public class LSSPointItem extends BaseItem {
    /**
     * Each point is one chapter with a title, a time text and an offset in seconds; the enclosing
     * list sets index. A row shows the title and the time.
     */
    private String title, time;
    private int seconds;
    public int index;

    public LSSPointItem(JSONObject jsonObject) {
        super(jsonObject);
        updateContentByJson(jsonObject);
    }

    @Override
    public void bindView(View convertView) {
        TextView titleView = (TextView) convertView.findViewById(R.id.title_view_id);
        titleView.setText(title);
        TextView timeView = (TextView) convertView.findViewById(R.id.time_view_id);
        timeView.setText(time);

        ImageView clockImageView = (ImageView) convertView.findViewById(R.id.clock_view_id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_lss_point;
    }

    /**
     * Does not call the superclass update. A null object leaves all fields unchanged. The seconds
     * come from the singular key "second".
     */
    @Override
    public void updateContentByJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.time = getStringValueByKeyForJSON(jsonObject, "time", "");
            this.title = getStringValueByKeyForJSON(jsonObject, "title", "");
            this.seconds = getIntValueByKeyForJSON(jsonObject, "second", 0);
        }
    }

}
