/*
 * Holds one point read from JSON: a time text, title, offset in seconds and a hot flag. bindView
 * draws nothing and getLayoutId returns 0; only the title and the hot flag have getters.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class LivePointItem extends BaseItem
{
	private String time;
	private String title;
	private int second;
	private boolean hot;
	
	public LivePointItem(JSONObject json)
	{
		time = getStringValueByKeyForJSON(json, "time", "");
		title = getStringValueByKeyForJSON(json, "title", "");
		hot = getBooleanValueByKeyForJSON(json, "hot", false);
		second = getIntValueByKeyForJSON(json, "second", 0); 
	}

	public boolean isHot()
	{
		return hot;
	}

	@Override
	public void bindView(View convertView)
	{
	}

	@Override
	public int getLayoutId()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		return title;
	}
}
