/*
 * One sub-category entry read from JSON. Its name becomes the selection title, and id, kind_id,
 * code, type and icon are kept in public fields with getters.
 */
package com.taldatix.shixi.Item;

import org.json.JSONObject;

public class SXSubTypeItem extends SimpleSelectionItem {

    public static final int TWOLEVEL = 2;
    public static final int THREELEVEL = 3;

    public String name;
    public int typeId;
    public int kindId;
    public String code;
    public int type;

    public String iconUrl;

    /**
     * Missing int keys give -1, not 0, so an absent id, kind or type can be told apart from a real
     * 0. Missing strings give empty text.
     */
    public SXSubTypeItem(JSONObject job) {
        setTitle(getStringValueByKeyForJSON(job, "name", ""));
        typeId = getIntValueByKeyForJSON(job, "id", -1);
        kindId = getIntValueByKeyForJSON(job, "kind_id", -1);
        code = getStringValueByKeyForJSON(job, "code", "");
        type = getIntValueByKeyForJSON(job, "type", -1);
        iconUrl = getStringValueByKeyForJSON(job, "icon", "");
    }

    public String getCode() {
        return code;
    }

    /**
     * Overrides the base getType with the value read from the type key, which is -1 when absent.
     */
    @Override
    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getKindId() {
        return kindId;
    }
}
