/*
 * Holds a plain titled entry with a string id, built either from a category and name or from JSON
 * with name and id keys. It has no layout or view binding.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class NormalItem extends BaseItem {

    private String itemId;

    /**
     * The first argument is kept as itemId, and the second goes to the base constructor.
     */
    public NormalItem(String category, String name) {
        super(name);
        itemId = category;
    }

    public NormalItem(JSONObject job) {
        super(job);
    }

    @Override
    public void updateContentByJson(JSONObject job) {
        super.updateContentByJson(job);
        if (job != null) {
            // A missing name key keeps the title already set, and a missing id becomes "0".
            setTitle(getStringValueByKeyForJSON(job, "name", getTitle()));
            this.itemId = getStringValueByKeyForJSON(job, "id", "0");
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView(View v) {
    }

    public String getItemId() {
        return itemId;
    }
}
