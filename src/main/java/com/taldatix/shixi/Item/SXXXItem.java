/*
 * An XYZPItem whose getCategory always returns "sx". Both constructors only forward to the base
 * class.
 */
package com.taldatix.shixi.Item;

import org.json.JSONObject;

public class SXXXItem extends XYZPItem {
    public SXXXItem(String category) {
        super(category);
    }

    public SXXXItem(JSONObject job) {
        super(job);
    }

    @Override
    public String getCategory() {
        return "sx";
    }

}
