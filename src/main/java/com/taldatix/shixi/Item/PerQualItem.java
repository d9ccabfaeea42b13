/*
 * Collects a person's qualifications from one JSON object into five public lists: language
 * abilities, IT abilities, certificates, characters and hobbies. updateContentByJson rebuilds all
 * five lists on each call. Object elements become LanguageAbilityItem and ItAbilityItem, and
 * string elements are kept as plain strings. The raw JSON arrays are kept in private fields, and
 * isEmpty then reports whether anything was found. The item has no layout or binding of its own.
 */
package com.taldatix.shixi.Item;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerQualItem extends BaseItem {
    private JSONArray languageAbilityArray;
    public ArrayList<LanguageAbilityItem> languageAbilities;

    private JSONArray itAbilityArray;
    public ArrayList<ItAbilityItem> itAbilities;

    private JSONArray certificateArray;
    public ArrayList<String> certificates;

    private JSONArray characterArray;
    public ArrayList<String> characters;

    private JSONArray hobbyArray;
    public ArrayList<String> hobbies;

    /**
     * Only creates empty lists, so isEmpty is true until updateContentByJson runs.
     */
    public PerQualItem() {
        languageAbilities = new ArrayList<>();
        itAbilities = new ArrayList<>();
        certificates = new ArrayList<>();
        characters = new ArrayList<>();
        hobbies = new ArrayList<>();
    }

    public PerQualItem(JSONObject personJob) {
        super(personJob);
    }

    @Override
    public void updateContentByJson(JSONObject personJob) {
        super.updateContentByJson(personJob);
        // Fresh lists on every call mean a second update replaces earlier content instead of
        // appending to it.
        languageAbilities = new ArrayList<>();
        itAbilities = new ArrayList<>();
        certificates = new ArrayList<>();
        characters = new ArrayList<>();
        hobbies = new ArrayList<>();
        // One try block covers all five arrays in a fixed order. A missing or non-array key is
        // read as an empty array, so the other lists are still filled. An element that fails to
        // parse stops parsing there; the lists after that point stay empty but non-null.
        try {
            languageAbilityArray = arrayOrEmpty(personJob, "languageAbility");
            for (int i = 0; i < languageAbilityArray.length(); i++) {
                languageAbilities.add(new LanguageAbilityItem(languageAbilityArray.getJSONObject(i)));
            }

            itAbilityArray = arrayOrEmpty(personJob, "itAbility");
            for (int i = 0; i < itAbilityArray.length(); i++) {
                itAbilities.add(new ItAbilityItem(itAbilityArray.getJSONObject(i)));
            }

            certificateArray = arrayOrEmpty(personJob, "certificate");
            for (int i = 0; i < certificateArray.length(); i++) {
                certificates.add(certificateArray.getString(i));
            }

            characterArray = arrayOrEmpty(personJob, "character");
            for (int i = 0; i < characterArray.length(); i++) {
                characters.add(characterArray.getString(i));
            }

            hobbyArray = arrayOrEmpty(personJob, "hobby");
            for (int i = 0; i < hobbyArray.length(); i++) {
                hobbies.add(hobbyArray.getString(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * optJSONArray returns null for a missing key or for a value that is not an array. An empty
     * array is substituted so the loops above simply run zero times.
     */
    private static JSONArray arrayOrEmpty(JSONObject job, String key) {
        JSONArray array = job.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /**
     * True only when all five lists are empty. A partial parse that filled any one list makes it
     * false.
     */
    public boolean isEmpty() {
        return languageAbilities.size() == 0 && itAbilities.size() == 0 && certificates.size() == 0 && characters.size() == 0 && hobbies.size() == 0;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView(View v) {

    }
}
