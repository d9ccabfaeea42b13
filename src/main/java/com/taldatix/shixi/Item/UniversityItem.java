/*
 * University entry whose four 0/1 flags are packed into one int as xjhFlag*8 + zphFlag*4 +
 * xyzpFlag*2 + sxxxFlag, which matchesFlags tests as a bit mask. The title-only constructor sets
 * every flag. The JSON constructor reads the required name, id, type and order, plus an optional
 * short name and optional flags.
 */
package com.taldatix.shixi.Item;

import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversityItem extends BaseItem{
    private int universityId = 0;
    private int order = 0;
    private String typeName;
    private int flags;
    private int xjhFlag = 0;
    private int sxxxFlag = 0;
    private int xyzpFlag = 0;
    private int zphFlag = 0;
    private String shortName;

    public UniversityItem(String title) {
        super(title);

        xjhFlag = 1;
        zphFlag = 1;
        sxxxFlag = 1;
        xyzpFlag = 1;
        shortName = "";

        // With all four flags set this gives 8+4+2+1 = 15, so every mask test passes.
        flags = xjhFlag * 8 + zphFlag * 4 + xyzpFlag * 2 + sxxxFlag;
    }

    public UniversityItem(JSONObject jsonObject) {
        super("");

        // Any JSONException, such as a missing name, id, type or order, is swallowed. Fields read
        // before it keep their values, and flags stays 0 because it is computed last.
        try {
            xjhFlag = 0;
            zphFlag = 0;
            sxxxFlag = 0;
            xyzpFlag = 0;

            String name = jsonObject.getString("name");
            setTitle(name);
            universityId = jsonObject.getInt("id");
            typeName = jsonObject.getString("type");
            order = jsonObject.getInt("order");
            if (jsonObject.has("short")) {
                shortName = jsonObject.getString("short");
            } else {
                shortName = name;
            }

            if (jsonObject.has("isxjh")){
                xjhFlag = jsonObject.getInt("isxjh");
            }

            if (jsonObject.has("iszph")){
                zphFlag = jsonObject.getInt("iszph");
            }

            if (jsonObject.has("isxyzp")){
                xyzpFlag = jsonObject.getInt("isxyzp");
            }

            if (jsonObject.has("issxxx")){
                sxxxFlag = jsonObject.getInt("issxxx");
            }

            flags = xjhFlag * 8 + zphFlag * 4 + xyzpFlag * 2 + sxxxFlag;
        } catch (JSONException e) {
        }
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * True only when every bit of flag is also set in flags. For example, flags 10 (xjhFlag and
     * xyzpFlag) passes 8, 2 and 10 but fails 12, and a flag of 0 always passes.
     */
    public boolean matchesFlags(int flag) {
        return (flag == (flags & flag));
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.university_item_layout;
    }

    @Override
    public void bindView(View v) {
        TextView uniName = (TextView) v.findViewById(R.id.title_view_id);
        uniName.setText(getTitle());
    }

    public int getUniversityId() {
        return universityId;
    }
}
