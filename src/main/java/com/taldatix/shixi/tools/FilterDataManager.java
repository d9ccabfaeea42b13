/*
 * Loads the search filter options (hot cities, trades, sub-trades and categories) from JSON array
 * files in the app's assets and keeps them in one instance. init must be called first with a
 * Context, because each load reads assets through it. After that, the getters reload a list when
 * it is null or empty. Trade and category lists start with a "全部" entry whose id is "0", and
 * sub-trade lists are built per trade type with the same leading entry.
 */
package com.taldatix.shixi.tools;

import android.content.Context;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.HotCitySection;
import com.taldatix.shixi.Item.NormalItem;
import com.taldatix.shixi.Item.SubTradeItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理搜索参数加载
 * 跟JsonCacheLoader差不多 只是加载参数比较固定 都用assets存储而已
 */
public class FilterDataManager {
    /**
     * Created eagerly; nothing here sets it back to null.
     */
    private static FilterDataManager instance = new FilterDataManager();
    private Context context;

    private List<BaseItem> subTradeList;
    private List<BaseItem> tradeList;
    private List<HotCitySection> cityList;
    private List<BaseItem> categoryList;

    private FilterDataManager() {

    }

    public synchronized static FilterDataManager getInstance() {
        if (instance == null) {
            instance = new FilterDataManager();
        }
        return instance;
    }

    /**
     * Always replaces the list. Null input leaves it empty, and a JSONException partway through
     * keeps the entries parsed before it. The other parse methods behave the same way.
     */
    private void parseHotCities(JSONArray rawData) {
        cityList = new ArrayList<>();
        if (null != rawData) {
            try {
                int mLen = rawData.length();

                for (int i = 0; i < mLen; ++i) {
                    JSONObject mObj = rawData.getJSONObject(i);

                    cityList.add(new HotCitySection(mObj));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void parseCategories(JSONArray rawData) {
        categoryList = new ArrayList<>();
        if (null != rawData) {
            try {
                int mLen = rawData.length();
                // Added before the loop, so n parsed entries give n + 1 items, while a null file
                // gives an empty list without this entry.
                categoryList.add(new NormalItem("0", "全部"));
                for (int i = 0; i < mLen; ++i) {
                    JSONObject mObj = rawData.getJSONObject(i);

                    categoryList.add(new NormalItem(mObj));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Joins the lines without separators, which JSON whitespace rules allow. Returns null for a
     * missing file or invalid JSON, so the parse methods fall back to an empty list.
     */
    private JSONArray readAssetJson(String jsonFile) {
        try (InputStream is = context.getAssets().open(jsonFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String abc;
            StringBuilder sb = new StringBuilder("");
            while (null != (abc = reader.readLine())) {
                sb.append(abc);
            }
            return new JSONArray(sb.toString());
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private void parseSubTrades(JSONArray rawData) {
        subTradeList = new ArrayList<>();
        if (null != rawData) {
            try {
                int mLen = rawData.length();

                for (int i = 0; i < mLen; ++i) {
                    JSONObject mObj = rawData.getJSONObject(i);

                    subTradeList.add(new SubTradeItem(mObj));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void loadCitys() {
        JSONArray json = readAssetJson("citys.json");
        parseHotCities(json);
    }

    private void parseTrades(JSONArray rawData) {
        tradeList = new ArrayList<>();
        if (null != rawData) {
            try {
                int mLen = rawData.length();
                tradeList.add(new NormalItem("0", "全部"));
                for (int i = 0; i < mLen; ++i) {
                    JSONObject mObj = rawData.getJSONObject(i);

                    tradeList.add(new NormalItem(mObj));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void loadCategories() {
        JSONArray json = readAssetJson("categorys.json");
        parseCategories(json);
    }

    private void loadSubTrades() {
        JSONArray json = readAssetJson("trade_sub_type.json");
        parseSubTrades(json);
    }

    private void loadTrades() {
        JSONArray json = readAssetJson("trades.json");
        parseTrades(json);
    }



    /**
     * Has no lazy reload, so it relies on init having filled subTradeList; the cast holds because
     * only SubTradeItem objects are added there. For typeId "3" the result is "全部" followed by
     * every sub-trade whose getTradeTypeId equals "3".
     */
    public List<BaseItem> getSubTradesByType(String typeId) {
        List<BaseItem> subTypeList = new ArrayList<>();
        subTypeList.add(new NormalItem("0", "全部"));

        for (BaseItem item : subTradeList) {
            if (typeId.equals(((SubTradeItem) item).getTradeTypeId())) {
                subTypeList.add(item);
            }
        }

        return subTypeList;
    }

    /**
     * Each load is independent, so their order does not matter; a file that fails only empties its
     * own list.
     */
    public void init(Context context) {
        this.context = context;
        loadCitys();
        loadTrades();
        loadSubTrades();
        loadCategories();
    }

    /**
     * Scans the list in order: id "0" gives "全部" and an unknown id gives "其他". The cast holds
     * because categoryList holds only NormalItem entries.
     */
    public String getCategoryTitle(String categoryId) {
        if (categoryList == null || categoryList.size() == 0) {
            loadCategories();
        }

        for (int i = 0; i < categoryList.size(); i++) {
            NormalItem item = (NormalItem) categoryList.get(i);
            if (item.getItemId().equals(categoryId)) {
                return item.getTitle();
            }
        }
        return "其他";
    }

    /**
     * A file that fails to load leaves an empty list, so every call reads the asset again.
     */
    public List<BaseItem> getTrades() {
        if (tradeList == null || tradeList.size() == 0) {
            loadTrades();
        }
        return tradeList;
    }

    public List<BaseItem> getCategories() {
        if (categoryList == null || categoryList.size() == 0) {
            loadCategories();
        }
        return categoryList;
    }
}
