/*
 * Item that, on top of what the base constructor reads, keeps only the JSON "id" as an int
 * defaulting to 0; it supplies layout id 0 and binds no views.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class SimpleStringItem extends BaseItem {
    private int itemId;
    public SimpleStringItem(){

    }
    public SimpleStringItem(JSONObject jsonObject){
        super(jsonObject);
        itemId = BaseItem.getIntValueByKeyForJSON(jsonObject, "id", 0);
    }
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView(View v) {

    }
}
