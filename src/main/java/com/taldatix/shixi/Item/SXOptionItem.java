/*
 * One selectable option whose id, name and value are read straight from JSON in the constructor.
 * getTitle returns the name.
 */
package com.taldatix.shixi.Item;

import org.json.JSONObject;

public class SXOptionItem extends SimpleSelectionItem {

    public int itemId;
    public String name;
    public int value;

    /**
     * Nothing is passed to a base constructor. Missing keys give 0 for id and value and an empty
     * name.
     */
    public SXOptionItem(JSONObject job) {
        this.itemId = getIntValueByKeyForJSON(job, "id", 0);
        this.name = getStringValueByKeyForJSON(job, "name", "");
        this.value = getIntValueByKeyForJSON(job, "value", 0);
    }

    @Override
    public String getTitle() {
        return name;
    }

    public int getId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
