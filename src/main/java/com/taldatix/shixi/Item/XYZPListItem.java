/*
 * A campus-recruitment entry whose category comes from the record's "kind" field, defaulting to
 * "xyzp". The kind is read after the parent parse, so getCategory returns null until
 * updateContentByJson has run.
 */
package com.taldatix.shixi.Item;

import org.json.JSONObject;

/**
 * 校园招聘列表项
 */
public class XYZPListItem extends XYZPItem {

    private String kind;

    public XYZPListItem(JSONObject obj) {
        super(obj);
    }

    public String getDefaultKind() {
        return "xyzp";
    }

    @Override
    public String getCategory() {
        return this.kind;
    }

    @Override
    public void updateContentByJson(JSONObject obj) {
        super.updateContentByJson(obj);
        this.kind = BaseItem.getStringValueByKeyForJSON(obj, "kind", getDefaultKind());
    }
}
