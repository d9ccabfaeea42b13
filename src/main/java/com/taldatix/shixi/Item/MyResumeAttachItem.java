/*
 * Holds one attachment record parsed from JSON: id, file URL, name and size. It draws no row, and
 * its layout id is 0.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class MyResumeAttachItem extends BaseItem
{
	private int attachId;
	private String fileUrl;
	private String fileName;
	private int fileSize;

	/**
	 * Leaves every field at its default: null strings and zero ints.
	 */
	public MyResumeAttachItem()
	{
		
	}
	
	public MyResumeAttachItem(JSONObject json)
	{
		super(json);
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
	public void updateContentByJson(JSONObject json)
	{
		// The parent's update runs first; the four keys fall back to an empty string or 0 when
		// missing.
		super.updateContentByJson(json);
		
		fileUrl = getStringValueByKeyForJSON(json, "fileUrl", "");
		fileName = getStringValueByKeyForJSON(json, "name", "");
		attachId = getIntValueByKeyForJSON(json, "id", 0);
		fileSize = getIntValueByKeyForJSON(json, "size", 0);
	}
}
