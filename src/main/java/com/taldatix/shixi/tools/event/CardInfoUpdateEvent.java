/*
 * Carries a card-info JSON object, readable through the public field or getInfo.
 */
package com.taldatix.shixi.tools.event;

import org.json.JSONObject;

public class CardInfoUpdateEvent {
    public JSONObject info;

    public CardInfoUpdateEvent(JSONObject card_info) {
        this.info = card_info;
    }

    public JSONObject getInfo() {
        return info;
    }
}
