/*
 * Represents one application record shown in a list row. It reads position, company, logo, submit
 * time and status from JSON, then bindView fills the row's name, company, date and logo. It also
 * sets a status label whose text and colors are chosen from status. The kind field decides which
 * id getDisplayId returns.
 */
package com.taldatix.shixi.Item;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class PostItem extends BaseItem {
    String companyName;
    String infoId;
    String infoKind;
    String id;
    public String logoUrl;
    public String kind;
    public String positionId;
    String positionName;
    String submitTime;
    String submitDate;
    int status;//0表示已投递，其他表示hr已阅

    public PostItem(JSONObject job) {
        super(job);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void updateContentByJson(JSONObject job) {
        super.updateContentByJson(job);
        if (job != null) {
            this.id = getStringValueByKeyForJSON(job, "id", "0");
            this.kind = getStringValueByKeyForJSON(job, "kind", "");
            this.infoId = getStringValueByKeyForJSON(job, "info_id", "0");
            this.infoKind = getStringValueByKeyForJSON(job, "info_kind", "");

            this.companyName = getStringValueByKeyForJSON(job, "companyName", "0");

            this.positionId = getStringValueByKeyForJSON(job, "position_id", "0");
            this.positionName = getStringValueByKeyForJSON(job, "positionName", "0");

            // Defaults to null rather than an empty string, so the split below is skipped when the
            // key is absent and submitDate stays null.
            this.submitTime = getStringValueByKeyForJSON(job, "submit_time", null);
            this.status = getIntValueByKeyForJSON(job, "status", 0);
            this.logoUrl = getStringValueByKeyForJSON(job, "logoUrl", null);
            // Keeps the text before the first space, e.g. a value "day time" gives "day". A value
            // with no space is kept whole.
            if (submitTime != null) {
                String[] ss = submitTime.split(" ");
                this.submitDate = ss[0];
            }
        }
    }

    public String getKind() {
        return kind;
    }

    public String getInfoKind() {
        return infoKind;
    }

    @Override
    public int getLayoutId() {
        return R.layout.resume_record_item_layout;
    }

    @Override
    public void bindView(View v) {
        TextView nameText = (TextView) v.findViewById(R.id.name_text_id);
        TextView companyText = (TextView) v.findViewById(R.id.company_text_id);
        TextView timeText = (TextView) v.findViewById(R.id.time_text_id);
        nameText.setText(positionName);
        companyText.setText(companyName);
        timeText.setText(submitDate);

        ImageView logoImage = (ImageView) v.findViewById(R.id.image_logo);
        // bindLogoImage comes from the base class. logoUrl is null when the logoUrl key was
        // missing.
        bindLogoImage(logoImage, logoUrl);

        TextView tv_status_text = (TextView) v.findViewById(R.id.text_status);
        // Any non-zero status, negative values included, falls into the second style.
        if (status == 0) {
            tv_status_text.setBackgroundColor(Color.parseColor("#F0F5FE"));
            tv_status_text.setText("已投递");
            tv_status_text.setTextColor(Color.parseColor("#2A74DA"));
        } else {
            tv_status_text.setBackgroundColor(Color.parseColor("#FFF6ED"));
            tv_status_text.setText("HR已阅");
            tv_status_text.setTextColor(Color.parseColor("#FF9625"));
        }

    }

    /**
     * For kind "sx" the position id is returned, and for any other kind the info id. kind is
     * parsed with an empty-string default, so after updateContentByJson it is not null.
     */
    public String getDisplayId() {
        if (kind.equals("sx")) {
            return String.valueOf(positionId);
        } else {
            return infoId;
        }
    }
}
