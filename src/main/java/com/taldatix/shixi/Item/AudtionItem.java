/*
 * List entry built from JSON, whose title BaseItem parses; it supplies a layout id and binds
 * nothing into the inflated view.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import com.taldatix.shixi.R;

import org.json.JSONObject;

public class AudtionItem extends BaseItem {

	public AudtionItem(JSONObject jsonData) {
		super(jsonData);
	}

	@Override
	public void bindView(View itemView) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.audtion_item_layout;
	}

}
