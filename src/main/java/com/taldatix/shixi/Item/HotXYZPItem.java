package com.taldatix.shixi.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a list of position names, read from the "positionNames" JSON array, to the hot-content row.
 * The names are also joined with single spaces into one string, which serves as the row's
 * subtitle.
 */
public class HotXYZPItem extends HotContentItem {
    protected List<String> positionNames;
    private String positionText;

    /**
     * The object must not be null here, because has is called on it directly.
     */
    public HotXYZPItem(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject.has("positionNames")) {
            try {
                JSONArray array = jsonObject.getJSONArray("positionNames");
                positionNames = new ArrayList<String>();
                StringBuilder text = new StringBuilder("");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    String name = array.getString(i);
                    positionNames.add(name);
                    text.append(name);
                    // Spaces go only between names, so ["A","B","C"] becomes "A B C".
                    if (i < size - 1) {
                        text.append(" ");
                    }
                }
                positionText = text.toString();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Without the key, or if reading the array throws, positionText stays null and so does this
     * subtitle.
     */
    @Override
    public String getSubtitle() {
        // 职位名称，以空格分隔
        return positionText;
    }

}
