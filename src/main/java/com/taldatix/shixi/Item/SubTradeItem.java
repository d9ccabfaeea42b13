/*
 * NormalItem built from JSON that also keeps "trade_type_id" as a string, empty when absent,
 * behind a getter.
 */
package com.taldatix.shixi.Item;

import org.json.JSONObject;

public class SubTradeItem extends NormalItem {
    String tradeTypeId;

    public SubTradeItem(JSONObject jsonObject){
        super(jsonObject);
        tradeTypeId = getStringValueByKeyForJSON(jsonObject, "trade_type_id", "");
    }

    public String getTradeTypeId() {
        return tradeTypeId;
    }
}
