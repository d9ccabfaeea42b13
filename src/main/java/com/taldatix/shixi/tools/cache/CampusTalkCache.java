/*
 * Holds the campus talk filter state (kind, zone and a list of selected items) and mirrors it into
 * SharedPreferences under keys prefixed by getKeyPrefix(). init restores all three and derives
 * zoneId and idList from them. Each setter updates memory first, then derives its value, then
 * persists it when a preferences handle exists. Subclasses that override getKeyPrefix get separate
 * keys from the same logic.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatix.shixi.Item.SectionItem;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class CampusTalkCache extends PrefsCache {

	private static CampusTalkCache instance;

	public List<SimpleSelectionItem> items = new ArrayList<SimpleSelectionItem>();
	public String idList;
	public int count;
	public String zoneId = "";
	// the picked date of the time filter, if any (read by XJHContentListFragment)
	public String selectedDate;
	public SectionItem zone;

	public static synchronized CampusTalkCache getInstance() {
		if (instance == null) {
			instance = new CampusTalkCache();
			instance.initialized = true;
		}

		return instance;
	}

	
	/**
	 * Writes the whole list as one JSON array under "<prefix>_source" and commits synchronously.
	 */
	private void saveItems(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(items);
		editor.putString(getKeyPrefix()	 + "_source", json);
		editor.commit();
	}

	public void init(SharedPreferences prefs) {
		this.prefs = prefs;
		// With no stored kind, the filter starts as "after".
		this.kind = prefs.getString(getKeyPrefix() + "_kind", "after");
		zone = (SectionItem) PrefsUtil.readValue(prefs, getKeyPrefix() + "_zone");
		if (zone != null) {
			updateZoneId(zone);
		}

		String itemsJson = prefs.getString(getKeyPrefix() + "_source", null);
		if (itemsJson != null) {
			Gson gson = new Gson();
			items = gson.fromJson(itemsJson, new TypeToken<List<SimpleSelectionItem>>(){}.getType());
			updateIdList(items);
		} 
	}
	public void setZone(SectionItem zone) {
		this.zone = zone;
		updateZoneId(this.zone);
		if (prefs != null)
			saveZone(prefs);
	}
	/**
	 * Only "after" and "before" are persisted; any other kind lives in memory until the process
	 * ends.
	 */
	public void setKind(String kind) {
		this.kind = kind;
		if ("after".equals(kind) || "before".equals(kind))
			PrefsUtil.putValue(prefs, getKeyPrefix() + "_kind", this.kind);
	}

	public void setItems(List<SimpleSelectionItem> items) {
		// The list is copied into the field before updateIdList runs, because updateIdList reads
		// this.items rather than its argument.
		this.items = new ArrayList<SimpleSelectionItem>(items);
		updateIdList(items);
		if (prefs != null)
			saveItems(prefs);
	}
	public String getKeyPrefix() {
		return "xjh";
	}

	public void saveZone (SharedPreferences prefs) {
		PrefsUtil.putValue(prefs, getKeyPrefix() + "_zone", this.zone);
	}

	/**
	 * The caller must pass a non-null zone; only its id is kept for requests.
	 */
	public void updateZoneId(SectionItem item) {
		this.zoneId = item.id;

	}

	// Builds a comma-separated id list; a single non-numeric id is sent as 0
	public void updateIdList(List<SimpleSelectionItem> items) {
		if (items.size() == 1 && !CommonUtils.isDigits(items.get(0).id)) {
			idList = String.valueOf(0);
		} else {
			StringBuilder strBuilder = new StringBuilder();
			// Example: ids "12" and "34" give "12,34", and an empty list gives an empty string.
			for (SimpleSelectionItem item : this.items) {
				if (strBuilder.length() != 0) strBuilder.append(",");
				strBuilder.append(item.id);
			}

			this.idList = strBuilder.toString();
		}
	}
}
