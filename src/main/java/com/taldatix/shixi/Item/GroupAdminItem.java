/*
 * Holds a group administrator record parsed from JSON and exposes its type and note. It has no row
 * of its own: getLayoutId returns 0, and bindView does nothing.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class GroupAdminItem extends BaseItem {

    private int adminId;
    private int userId;
    private String note;
    private int type;

    public GroupAdminItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    public int getAdminType(){
        return type;
    }
    public String getNote(){
        return note;
    }


    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void updateContentByJson(JSONObject jsonObj) {
        super.updateContentByJson(jsonObj);
        // Missing numeric keys become -1, and a missing note stays null, so callers of getNote
        // must handle null.
        adminId = getIntValueByKeyForJSON(jsonObj, "id", -1);
        userId = getIntValueByKeyForJSON(jsonObj, "userId", -1);
        note = getStringValueByKeyForJSON(jsonObj, "note", null);
        type = getIntValueByKeyForJSON(jsonObj, "type", -1);
    }

}
