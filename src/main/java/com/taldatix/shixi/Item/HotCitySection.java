package com.taldatix.shixi.Item;

import org.json.JSONObject;

/**
 * One entry of the asset citys.json ({id,name}), a section of the hot-city filter.
 */
public class HotCitySection extends NormalItem {

    public HotCitySection(JSONObject job) {
        super(job);
    }

    @Override
    public int getType() {
        return SECTION;
    }
}
