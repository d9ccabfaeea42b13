/*
 * Process-wide store for school selection data and entry point for three cached JSON loads. init
 * stores the Context and starts the school, test and sx loads, so it must run before any load
 * method. School data comes through a JsonCacheLoader keyed cityhot, zone, university and tag:
 * loadSchools parses it into zone sections holding their universities and passes zoneList to a
 * SelectionCallback, while loadCache, loadTestData and loadSxData hand the raw JSON to a
 * JsonCallback. Each loader is made once and reused, and a callback set on it stays until
 * replaced.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.Item;
import com.taldatix.shixi.Item.SectionItem;
import com.taldatix.shixi.Item.SimpleSelectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDataManager {
    public static SchoolDataManager instance;
    /**
     * Zone sections by id; never cleared, so a later parse replaces entries with equal ids and
     * leaves the rest in place.
     */
    Map<String, BaseItem> itemsById = new HashMap<>();
    List<SimpleSelectionItem> zoneList = new ArrayList<>();
    private Context context;
    private JsonCacheLoader schoolLoader;
    private XyzpFilterSource xyzpFilter;
    private FilterConstLoader sxLoader;

    private SchoolDataManager() {

    }

    public static synchronized SchoolDataManager getInstance() {
        if (instance == null) {
            instance = new SchoolDataManager();
        }
        return instance;
    }

    // builds the zone sections and files every university under its zone
    private void parseData(JSONObject data) {
        try {
            // The same list object is emptied and refilled on every onLoaded and onUpdated, so a
            // reference held by a caller changes with it.
            zoneList.clear();
            JSONArray zones = data.getJSONArray("zone");
            for (int i = 0; i < zones.length(); i++) {
                JSONObject o = zones.getJSONObject(i);
                SectionItem item = new SectionItem(o.getString("name"),
                        o.getString("id"));
                zoneList.add(item);
                itemsById.put(item.id, item);
            }
            JSONArray schools = data.getJSONArray("university");
            for (int i = 0; i < schools.length(); i++) {
                String zone = schools.getJSONObject(i).getString("zone");
                Item item = new Item(
                        schools.getJSONObject(i).getString("name"));
                item.id = schools.getJSONObject(i).getString("id");
                item.zone = zone;
                item.shortName = schools.getJSONObject(i).getString("short");
                // A school is filed under the section whose id equals its zone, and one with an
                // unknown zone is dropped. A JSONException stops parsing midway and keeps whatever
                // was added before it.
                SectionItem sectionItem = (SectionItem) itemsById.get(zone);
                if (sectionItem != null) {
                    sectionItem.items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initCacheLoader() {
        if (schoolLoader == null) {
            // These four keys make the cache file cityhot_zone_university_tag.json and the request
            // type cityhot,zone,university,tag.
            schoolLoader = new JsonCacheLoader(context);
            schoolLoader.addKey("cityhot");
            schoolLoader.addKey("zone");
            schoolLoader.addKey("university");
            schoolLoader.addKey("tag");
        }
    }

    public void init(Context context) {
        this.context = context;
        // Null callbacks leave each loader's current callback in place, so these first loads
        // report only to a callback set earlier, if any.
        loadCache(null);
        loadTestData(null);
        loadSxData(null);
    }

    public void loadSxData(final JsonCallback callback) {
        if (sxLoader == null) {
            sxLoader = new FilterConstLoader(context);
            sxLoader.addKey("sx");
        }
        // Only a non-null callback replaces the previous one; with null the loader reloads and
        // reports to whatever callback it already holds.
        if (callback != null) {
            sxLoader.setCallback(new JsonCacheLoader.CacheCallback() {
                @Override
                public void onLoaded(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onLoaded(data);
                    }
                }

                @Override
                public void onUpdated(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onUpdated(data);
                    }
                }
            });
        }
        sxLoader.load();
    }

    public void loadSchools(final SelectionCallback callback) {
        initCacheLoader();
        // Always replaces the school loader's callback, so later loadCache(null) calls also report
        // parsed zones here, until loadCache with a non-null callback replaces it.
        schoolLoader.setCallback(new JsonCacheLoader.CacheCallback() {
            @Override
            public void onLoaded(JSONObject data, List<String> keys) {
                parseData(data);
                if (callback != null) {
                    callback.onLoaded(zoneList);
                }
            }

            @Override
            public void onUpdated(JSONObject data, List<String> keys) {
                parseData(data);
                if (callback != null) {
                    callback.onUpdated(zoneList);
                }
            }
        });
        schoolLoader.load();
    }

    public void loadTestData(final JsonCallback callback) {
        if (xyzpFilter == null) {
            xyzpFilter = new XyzpFilterSource(context);
            xyzpFilter.addKey("test");
        }
        if (callback != null) {
            xyzpFilter.setCallback(new JsonCacheLoader.CacheCallback() {
                @Override
                public void onLoaded(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onLoaded(data);
                    }
                }

                @Override
                public void onUpdated(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onUpdated(data);
                    }
                }
            });
        }
        xyzpFilter.load();
    }

    public void loadCache(final JsonCallback callback) {
        initCacheLoader();
        // schoolLoader is shared with loadSchools, so a non-null callback here replaces the
        // parsing one and zoneList is no longer rebuilt.
        if (callback != null) {
            schoolLoader.setCallback(new JsonCacheLoader.CacheCallback() {
                @Override
                public void onLoaded(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onLoaded(data);
                    }
                }

                @Override
                public void onUpdated(JSONObject data, List<String> keys) {
                    if (callback != null) {
                        callback.onUpdated(data);
                    }
                }
            });
        }
        schoolLoader.load();
    }

    public interface SelectionCallback {
        void onLoaded(List<SimpleSelectionItem> items);

        void onUpdated(List<SimpleSelectionItem> items);
    }

    public interface JsonCallback {
        void onLoaded(JSONObject data);

        void onUpdated(JSONObject data);
    }

}
