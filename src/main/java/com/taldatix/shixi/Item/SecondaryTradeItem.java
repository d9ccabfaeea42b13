/*
 * Second-level trade entry. The JSON constructor takes "name" as title and "id" as id, while the
 * name-only constructor uses the name's hash code as id, so equal names give equal ids and
 * therefore equal items.
 */
package com.taldatix.shixi.Item;

import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONObject;

public class SecondaryTradeItem extends SimpleSelectionItem {

    public SecondaryTradeItem(String name){
        super(name);
        this.id = String.valueOf(name.hashCode());
    }

    public SecondaryTradeItem(JSONObject jsonObject){
        this.setTitle(CommonUtils.optString(jsonObject, "name", ""));
        this.id = CommonUtils.optString(jsonObject,"id","");
    }
}
