/*
 * Converts a list response into item objects whose class is chosen by the category given at
 * construction; each item is built through that class's JSONObject constructor. parse first
 * gathers the saved ids, then builds each entry from "data" or "info", marks saved and promoted
 * entries, and tags each one with the category. Any exception stops the loop, and the items built
 * so far are returned.
 */
package com.taldatix.shixi.tools.parser;

import com.taldatix.shixi.Item.BSZTItem;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.BrandListItem;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.JobExpItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPListItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.ItemParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListParser implements ItemParser {

    private String category;

    public ItemListParser(String category) {
        this.category = category;
    }

    /**
     * Unknown or null categories, "xjh" among them, fall back to XJHItem; returns null when the
     * chosen class has no public constructor taking a JSONObject.
     */
    private Constructor getItemConstructor(String category) {
        Class c = XJHItem.class;

        if ("zph".equals(category)) {
            c = ZPHItem.class;
        } else if ("zw".equals(category)) {
            c = ZWInfoItem.class;
        } else if ("mjfx".equals(category)) {
            c = MJInfoItem.class;
        } else if ("gs".equals(category)) {
            c = CompanyItem.class;
        } else if ("bszt".equals(category)) {
            c = BSZTItem.class;
        } else if ("xyzp".equals(category)) {
            c = XYZPListItem.class;
        } else if ("sx".equals(category)) {
            c = SXPositionItem.class;
        } else if ("jobexp".equals(category)) {
            c = JobExpItem.class;
        } else if ("brand".equals(category)) {
            c = BrandListItem.class;
        }

        Constructor constructor = null;

        try {
            constructor = c.getConstructor(JSONObject.class);
        }  catch (NoSuchMethodException e1) {
        }

        return constructor;
    }

    @Override
    public List parse(JSONObject jsonObject) {
        List result = new ArrayList();

        try {
            List<String> saveObjectIdList = new ArrayList<String>();
            if (jsonObject.has("saveObject")) {
                JSONArray saveArray = jsonObject.getJSONArray("saveObject");
                if (saveArray.length() > 0) {
                    for (int i = 0; i < saveArray.length(); i++) {
                        // The ids are turned into strings so they can be matched against
                        // getArticleId.
                        saveObjectIdList.add("" + saveArray.getInt(i));
                    }
                }
            }

            Constructor constructor = getItemConstructor(category);

            // A null constructor yields an empty list.
            if (constructor != null) {

                JSONArray infoArray = null;

                // "data" takes precedence over "info". If neither key is present, infoArray stays
                // null and the exception from using it ends parsing with an empty list.
                if (jsonObject.has("data")) infoArray = jsonObject.getJSONArray("data");
                else if (jsonObject.has("info")) {
                    infoArray = jsonObject.getJSONArray("info");
                }


                // With a topAdCount of 0, no entry is promoted.
                final int topAdCount = BaseItem.getIntValueByKeyForJSON(jsonObject, "topAdCount", 0);

                final int count = infoArray.length();
                for (int i = 0; i < count; i++) {
                    // The class of each entry must extend InfoItem for this cast to hold.
                    InfoItem item = (InfoItem) constructor.newInstance(infoArray.getJSONObject(i));

                    AppPreferences.getInstance().isReaded(item);

                    // Example: a saveObject of [12] marks the entry whose article id is "12" as
                    // saved.
                    if (saveObjectIdList.contains(item.getArticleId())) {
                        item.setSaved(true);
                    }
                    // add for display top ad(only support xjh, xyzp)
                    if (("xjh".equals(category) || "xyzp".equals(category)) && i < topAdCount) {


                        // The XJHItem cast holds because "xjh" maps to XJHItem by default in
                        // getItemConstructor. Example: a topAdCount of 2 promotes entries 0 and 1.
                        if ("xjh".equals(category)) {
                            XJHItem xjhItem = (XJHItem)item;
                            xjhItem.setDisplayDate("精选宣讲会");
                        }
                        item.setTop(true);
                    }

                    // Every returned item is tagged with the category it was parsed under.
                    item.setSource(category);

                    result.add(item);
                }
            }



        } catch (Exception e) {
            // Errors are only printed, and the caller receives whatever was collected before the
            // failure.
            e.printStackTrace();
        }

        return result;
    }
}
