/*
 * A campus-recruitment entry in category "zpxx". When no source is set, its source falls back to
 * "xyzp" rather than its own category.
 */
package com.taldatix.shixi.Item;

import android.text.TextUtils;

import org.json.JSONObject;

public class ZPXXItem extends XYZPItem {

    public ZPXXItem(String text) {
        super(text);
    }

    public ZPXXItem(JSONObject obj) {
        super(obj);
    }

    @Override
    public String getCategory() {
        return "zpxx";
    }

    @Override
    public String getSource() {
        if (TextUtils.isEmpty(this.source)) {
            return "xyzp";
        }
        return this.source;
    }
}
