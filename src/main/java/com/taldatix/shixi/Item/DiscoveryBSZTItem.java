/*
 * Reuses the parent's binding unchanged and only swaps in the discovery-screen layout, so that
 * layout must contain every view the parent's bindView looks up.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class DiscoveryBSZTItem extends BSZTItem {

    public DiscoveryBSZTItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_discovery_bszt;
    }
}
