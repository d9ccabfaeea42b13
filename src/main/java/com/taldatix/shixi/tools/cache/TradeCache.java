/*
 * Persists a city list and a trade selection under "xz"-prefixed keys and derives display values
 * from them: cityText joins the city titles, and highlightId picks which trade id to highlight.
 * init needs the preferences first and restores the kind, the cities and then the trade. The
 * setters rebuild the derived value, mark the cache initialized and save as JSON. Subclasses
 * change getKeyPrefix to reuse the same key pattern under their own prefix.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.Item.TradeSelectionItem;
import com.taldatix.shixi.tools.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeCache extends PrefsCache {


	private static TradeCache instance;

	public List<SimpleSelectionItem> cities = new ArrayList<SimpleSelectionItem>();
	public List<SimpleSelectionItem> tags = new ArrayList<SimpleSelectionItem>();

	public String cityText;
	public String tagText;
	public String tradeText;
	/**
	 * kind2 is separate from the inherited kind field, and setKind and init use only kind2.
	 */
	public String kind2;
	public String highlightId;
	public TradeSelectionItem trade;

	public static synchronized TradeCache getDefault() {
		if (instance == null) {
			instance = new TradeCache();
			instance.initialized = true;
		}

		return instance;
	}

	
	public void init(SharedPreferences prefs) {
		this.prefs = prefs;
		this.kind2 = prefs.getString(getKeyPrefix() + "_kind", null);	
		loadCities();
		loadTrade();
	}

	public void setKind(String kind) {
		this.kind2 = kind;
		PrefsUtil.putValue(prefs, getKeyPrefix() + "_kind", this.kind2);			
	}

	public void setTrade(TradeSelectionItem item) {
		// Stores a new TradeSelectionItem built from the given item's title, secondary items,
		// selected items and id, then copies its highlight id across.
		this.trade = new TradeSelectionItem(item.getTitle(), item.getSecondaryItems(), item.getSelectedSecItems(), item.id);
		this.trade.setHighlightId(item.getHighlightId());
		updateHighlightId();
		this.initialized = true;
		saveTrade();
	}
	public void setCities(List<SimpleSelectionItem> items) {
		this.cities = new ArrayList<SimpleSelectionItem>(items);
		updateCityText();
		this.initialized = true;
		saveCities();
	}


	public String getKeyPrefix() {
		return "xz";
	}
	
	
	public void loadCities() {
		String citiesJson = prefs.getString(getKeyPrefix() + "_city", null);
		
		if (citiesJson != null) {
			Gson gson = new Gson();
			cities = gson.fromJson(citiesJson, new TypeToken<List<SimpleSelectionItem>>(){}.getType());
			updateCityText();
		} 		
	}
	
	/**
	 * With no stored trade, trade and highlightId keep their current values.
	 */
	public void loadTrade() {

		String tagJson = prefs.getString(getKeyPrefix() + "_trade", null);
		if (tagJson != null) {
			Gson gson = new Gson();
			trade = gson.fromJson(tagJson, new TypeToken<TradeSelectionItem>(){}.getType());

			if (trade != null) {
			}

			updateHighlightId();
		}
	}

	// Joins the selected city titles; a single "全国" selection clears the text
	protected void updateCityText() {
		if (cities.size() == 1 && cities.get(0).getTitle().equals("全国")) {
			cityText = null;
		} else {
			// An empty list leaves cityText unchanged.
			if (cities.size() > 0) {
				StringBuilder citiesString = new StringBuilder();
				for (SimpleSelectionItem item : cities) {
					citiesString.append(item.getTitle());
					citiesString.append(",");
				}

				if (cities.size() > 0) citiesString.deleteCharAt(citiesString.length() - 1);
				this.cityText =  citiesString.toString();
			}
		}
	}

	/**
	 * Falls back to the trade's own id when it has no highlight id. Example: id "5" with no
	 * highlight gives "5", a highlight of "7" gives "7", and no trade gives null.
	 */
	protected void updateHighlightId() {
		if (this.trade != null) {
			if (this.trade.getHighlightId() == null) {
				this.highlightId = this.trade.id;
			} else {
				this.highlightId = this.trade.getHighlightId();
			}
		} else {
			this.highlightId = null;
		}
	}


	/**
	 * Both save methods are skipped until init supplies prefs.
	 */
	protected void saveTrade() {
		if (prefs == null) return;
		PrefsUtil.saveJson(prefs, getKeyPrefix() + "_trade", trade);
	}

	protected void saveCities() {
		if (prefs == null) return;
		PrefsUtil.saveJson(prefs, getKeyPrefix() + "_city", cities);
	}
}
