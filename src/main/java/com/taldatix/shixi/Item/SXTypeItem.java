/*
 * A top-level category that holds its child SXSubTypeItem list and which child is currently
 * chosen. Children are appended with addSubType, and the choice is stored as a list position by
 * setSubTypePosition. reset clears that position back to -1.
 */
package com.taldatix.shixi.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SXTypeItem extends SimpleSelectionItem {

    private int id;
    private List<SXSubTypeItem> subTypes = new ArrayList<>();
    /**
     * -1 means no sub-type is chosen. Other values are stored as given, with no check against the
     * size of subTypes.
     */
    private int subTypePosition = -1;

    /**
     * A missing id gives -1. Children are not read from this JSON and are added later through
     * addSubType.
     */
    public SXTypeItem(JSONObject job) {
        setTitle(getStringValueByKeyForJSON(job, "name", ""));
        id = getIntValueByKeyForJSON(job, "id", -1);
        subTypes = new ArrayList<>();
        subTypePosition = -1;
    }

    public void addSubType(SXSubTypeItem subItem) {
        if (subTypes == null) {
            subTypes = new ArrayList<>();
        }
        subTypes.add(subItem);
    }

    public void setSubTypePosition(int subTypePosition) {
        this.subTypePosition = subTypePosition;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this item's children.
     */
    public List<SXSubTypeItem> getSubTypes() {
        return subTypes;
    }

    public int getSubTypePosition() {
        return subTypePosition;
    }

    public void reset() {
        subTypePosition = -1;
    }
}
