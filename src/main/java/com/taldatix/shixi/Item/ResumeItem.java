/*
 * Holds one resume choice from JSON, namely its id, name and default flag. It also keeps a
 * selected flag that is set through setSelected and never read from JSON. getTitle returns the
 * resume name, and the item has no layout of its own.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import org.json.JSONObject;

public class ResumeItem extends BaseItem {

    private int id;
    private String resumeName;//简历名称
    private int isDefault;//是否为默认简历（0表示非默认简历）
    private boolean selected;//当前是否被选中

    public ResumeItem(JSONObject job) {
        super(job);
    }

    public int getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    @Override
    public void updateContentByJson(JSONObject job) {
        super.updateContentByJson(job);
        // Missing keys give id 0, an empty name and is_default 0, which the field comment defines
        // as not the default resume.
        this.id = getIntValueByKeyForJSON(job, "id", 0);
        this.resumeName = getStringValueByKeyForJSON(job, "resume_name", "");
        this.isDefault = getIntValueByKeyForJSON(job, "is_default", 0);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView(View v) {
    }

    /**
     * Overrides the base title so lists show resume_name. It is an empty string when the key is
     * missing.
     */
    @Override
    public String getTitle() {
        return resumeName;
    }
}
