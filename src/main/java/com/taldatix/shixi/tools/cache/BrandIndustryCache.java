/*
 * Keeps the user's chosen brand industry in memory and in SharedPreferences, stored as JSON under
 * the key "brand_industry". init must run first, because it stores the preferences handle and
 * restores any saved selection. setSelection then replaces the selection, refreshes the cached
 * industry name and writes the selection back, so getIndustryName never has to reparse the stored
 * JSON.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatix.shixi.Item.BrandIndustrySelectionItem;
import com.taldatix.shixi.tools.PrefsUtil;

public class BrandIndustryCache extends PrefsCache {


    public BrandIndustrySelectionItem selection;
    private String industryName;
    private static BrandIndustryCache instance;

    public static synchronized BrandIndustryCache getInstance() {
        if (instance == null) {
            instance = new BrandIndustryCache();
            instance.initialized = true;
        }

        return instance;
    }

    /**
     * Needs prefs to be set by init; when no JSON is stored, the current selection and industry
     * name keep their values.
     */
    private void loadSelection() {
        String selectionJson = prefs.getString(getKeyPrefix() + "_industry", null);
        if (selectionJson != null) {
            Gson gson = new Gson();
            selection = gson.fromJson(selectionJson, new TypeToken<BrandIndustrySelectionItem>() {
            }.getType());
        }
        if (selection != null) {
            this.industryName = selection.getIndustry();
        }
    }

    /**
     * Skipped until init has supplied prefs, so earlier selections are held in memory only.
     */
    private void saveSelection() {
        if (prefs != null)
            PrefsUtil.saveJson(prefs, getKeyPrefix() + "_industry", selection);
    }

    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        loadSelection();
    }

    public void setSelection(BrandIndustrySelectionItem selection) {
        this.selection = selection;

        // The caller must pass a non-null selection, because its industry is read here before the
        // save.
        industryName = this.selection.getIndustry();

        saveSelection();
    }

    public String getKeyPrefix() {
        return "brand";
    }

    public String getIndustryName() {
        return industryName;
    }
}
