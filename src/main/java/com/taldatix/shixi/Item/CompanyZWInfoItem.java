/*
 * Shows a position entry inside a company's listing using fields the parent parsed. The title is
 * shown as the name, and the subtitle joins job type, education and city with gray pipe
 * separators, rendered as HTML.
 */
package com.taldatix.shixi.Item;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class CompanyZWInfoItem extends ZWInfoItem {

    public CompanyZWInfoItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public void bindView(View view) {

        TextView nameText = (TextView) view.findViewById(R.id.zw_name_text_id);
        nameText.setText(getTitle());

        TextView subText = (TextView) view.findViewById(R.id.zw_sub_text_id);
        // A separator is added only between non-empty parts. For example, an empty job type with
        // education E and city C gives "E | C" with no leading pipe. getJobTypeText must not
        // return null, because the StringBuilder constructor throws on a null string.
        StringBuilder sb = new StringBuilder(getJobTypeText());
        String text = getEducationText();
        if (!TextUtils.isEmpty(text)) {
            if (sb.length() > 0) {
                sb.append(" <font color=\"#989898\">|</font> ");
            }
            sb.append(text);
        }
        text = getCityText();
        if (!TextUtils.isEmpty(text)) {
            if (sb.length() > 0) {
                sb.append(" <font color=\"#989898\">|</font> ");
            }
            sb.append(text);
        }
        subText.setText(Html.fromHtml(sb.toString()));

    }

    @Override
    public int getLayoutId() {
        return R.layout.company_zw_item_layout;
    }
}
