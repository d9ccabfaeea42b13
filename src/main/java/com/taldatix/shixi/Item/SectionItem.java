/*
 * Section header that reports type SECTION and owns a public list of selection entries.
 */
package com.taldatix.shixi.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionItem extends Item implements Serializable {
    public List<SimpleSelectionItem> items = new ArrayList<>();
    public SectionItem(String title){
        super(title);
    }

    public SectionItem(String title, String zoneId){
        super(title);

        // With a zone id, the list starts with one entry titled as the section plus a fixed
        // suffix. That entry's id and zone both equal the zone id, so the section and its first
        // entry share an id.
        this.id = zoneId;
        Item totalItems = new Item(title + "全部高校");
        totalItems.id = zoneId;
        totalItems.zone = zoneId;
        items.add(totalItems);
    }

    public List<SimpleSelectionItem> getItems() {
        return items;
    }
    @Override
    public int getType() {
        return SECTION;
    }
}
