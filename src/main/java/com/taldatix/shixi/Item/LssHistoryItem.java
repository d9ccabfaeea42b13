/*
 * Parses a history entry. The last start time, end point and duration come from the top level, and
 * the nested "live" object is handed to LSSItem's parser.
 */
package com.taldatix.shixi.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class LssHistoryItem extends LSSItem
{
	private String lastStartTime;
	private int endPoint;
	private int duration;
	
	public LssHistoryItem(JSONObject json)
	{
		super(json);
	}

	@Override
	public void updateContentByJson(JSONObject json)
	{
		// getInt throws when a key is missing. A missing "end_point" therefore skips duration and
		// the parent update, while lastStartTime is already set.
		try
		{
			lastStartTime = getStringValueByKeyForJSON(json, "last_start_time", "");
			endPoint = json.getInt("end_point");
			duration = json.getInt("duration");
			
			super.updateContentByJson(json.getJSONObject("live"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
