package com.taldatix.shixi.Item;

import java.io.Serializable;

/**
 * A selection entry built from one value; it reports its type as ITEM and carries public zone and
 * short-name fields.
 */
public class Item extends SimpleSelectionItem implements Serializable {
    public String zone, shortName;

    public Item(String value) {
        super(value);
    }

    @Override
    public int getType() {
        return ITEM;
    }

    public String getShortName() {
        return shortName;
    }

}
