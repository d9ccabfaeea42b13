/*
 * Extends the trade filter cache so it also persists selected job tags alongside the city list,
 * under the "sxxx" prefix. init restores the kind, the cities and the tags but never the trade.
 * setTags copies the list, rebuilds the comma-joined tagText and saves the list as JSON.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.tools.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class JobTagCache extends TradeCache {


    private static JobTagCache instance;

    public static synchronized JobTagCache getInstance() {

        if (instance == null) {
            instance = new JobTagCache();
            instance.initialized = true;
        }

        return instance;
    }

    @Override
    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        // Read into kind2, which TradeCache.setKind also writes, so both use the "sxxx_kind" key.
        this.kind2 = prefs.getString(getKeyPrefix() + "_kind", null);

        loadCities();
        loadTags();
    }

    public void setTags(List<SimpleSelectionItem> items) {
        this.tags = new ArrayList<SimpleSelectionItem>(items);
        updateTagsText();
        this.initialized = true;
        saveTags();
    }

    public void loadTags() {
        String tagJson = prefs.getString(getKeyPrefix() + "_tag", null);

        if (tagJson != null) {
            Gson gson = new Gson();
            tags = gson.fromJson(tagJson, new TypeToken<List<SimpleSelectionItem>>(){}.getType());
            updateTagsText();
        }
    }

    @Override
    public String getKeyPrefix() {
        return "sxxx";
    }

    /**
     * A lone item titled 全部 clears tagText, and an empty list leaves the previous text in place.
     */
    public void updateTagsText() {
        if (tags.size() == 1 && tags.get(0).getTitle().equals("全部")) {
            tagText = null;
        } else {
            if (tags.size() > 0) {
                StringBuilder tagsString = new StringBuilder();
                // Example: titles A and B build "A,B,", and the trailing comma is then dropped to
                // give "A,B".
                for (SimpleSelectionItem item : tags) {
                    tagsString.append(item.getTitle());
                    tagsString.append(",");
                }

                if (tags.size() > 0) tagsString.deleteCharAt(tagsString.length() - 1);
                this.tagText =  tagsString.toString();
            }
        }
    }

    public void saveTags() {
        // Skipped until init has supplied prefs.
        if (prefs == null) return;
        PrefsUtil.saveJson(prefs, getKeyPrefix() + "_tag", tags);

    }
}
