/*
 * Stores the job search filter (city, job subtype and four option choices) in SharedPreferences
 * under "sx_"-prefixed keys. Each option is saved as JSON and mirrored into an int field holding
 * its numeric value, so callers can read plain numbers through the getters. init must be called
 * before any load method, since those read prefs directly; it restores the city and then each
 * choice in turn. Setters record the new choice, persist it and refresh the derived value, using 0
 * when the choice is cleared.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatix.shixi.Item.SXOptionItem;
import com.taldatix.shixi.Item.SXSubTypeItem;
import com.taldatix.shixi.Item.SimpleSelectionItem;
import com.taldatix.shixi.tools.PrefsUtil;

public class JobFilterCache extends PrefsCache {

    private static JobFilterCache instance;

    public static JobFilterCache getInstance() {
        if (instance == null) {
            instance = new JobFilterCache();
            instance.initialized = true;
        }

        return instance;
    }

    private String city = "";
    private String type = "";

    public String subTitle;
    public SXSubTypeItem cachedItem;

    /**
     * Numeric values of the four chosen options; 0 means nothing has been chosen or loaded.
     */
    private int workDaysValue;
    private int salaryValue;
    private int educationValue;
    private int canRegularValue;


    private SXSubTypeItem subType;
    private SXOptionItem workDays;
    private SXOptionItem salary;
    private SXOptionItem education;
    private SXOptionItem canRegular;


    /**
     * Reads "sx_<title>" and parses it as an SXOptionItem; returns null when the key is absent.
     */
    public SXOptionItem loadOption (String title) {
        String optionJson = prefs.getString(getKeyPrefix() + "_" + title, null);
        SXOptionItem optionItem = null;
        if (optionJson != null) {
            Gson gson = new Gson();
            optionItem = gson.fromJson(optionJson, new TypeToken<SXOptionItem>(){}.getType());
        }
        return optionItem;
    }

    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        // A missing city key yields null here, replacing the field's empty-string default.
        this.city = prefs.getString(getKeyPrefix() + "_city", null);
        loadType();
        loadWorkDays();
        loadSalary();
        loadEducation();
        loadCanRegular();
    }

    public void setWorkDays(SXOptionItem value) {
        this.workDays = value;

        saveOption("workDays", workDays);

        if (this.workDays != null) {
            // Example: an option whose value is 3 makes getWorkDaysValue return 3, and passing
            // null gives 0.
            workDaysValue = this.workDays.getValue();
        } else {
            workDaysValue = 0;
        }

    }

    public void setType(SXSubTypeItem type) {
        subType = type;

        saveOption("type", this.subType);

        // type holds the subtype's code, or null once the subtype is cleared.
        if (subType != null) {
            this.type = subType.getCode();
        } else {
            this.type = null;
        }
    }

    /**
     * Accepts any SimpleSelectionItem, so both option items and subtype items pass through it; it
     * does nothing until init supplies prefs.
     */
    protected void saveOption(String title, SimpleSelectionItem option) {
        if (prefs == null) return;
        PrefsUtil.saveJson(prefs, getKeyPrefix() + "_" + title, option);
    }

    public String getKeyPrefix() {
        return "sx";
    }

    public void setSalary(SXOptionItem value) {
        salary = value;
        saveOption("salary", salary);
        if (salary != null) {
            salaryValue = salary.getValue();
        } else {
            salaryValue = 0;
        }
    }

    /**
     * Persists the city under "sx_city" through PrefsUtil.putValue, not as JSON through saveJson.
     */
    public void setCity(String city) {
        this.city = city;
        PrefsUtil.putValue(prefs, getKeyPrefix() + "_city", this.city);
    }


    public void loadType() {
        String typeJson = prefs.getString(getKeyPrefix() + "_type", null);
        if (typeJson != null) {

            Gson gson = new Gson();
            subType = gson.fromJson(typeJson, new TypeToken<SXSubTypeItem>(){}.getType());
        }

        // When no subtype is stored, subType and type keep their previous values.
        if (subType != null) {
            this.type = subType.getCode();
        }
    }

    public void setEducation(SXOptionItem value) {
        this.education = value;
        saveOption("education", this.education);

        if (this.education != null) {
            this.educationValue = education.getValue();
        } else {
            this.educationValue = 0;
        }

    }

    /**
     * Maps the four option titles to their fields; "type" or any other title returns null.
     */
    public SXOptionItem getOption(String optionTitle) {
        SXOptionItem option = null;
        switch (optionTitle) {
            case "workDays":
                option = workDays;
                break;
            case "salary":
                option = salary;
                break;
            case "education":
                option = education;
                break;
            case "canRegular":
                option = canRegular;
                break;
        }
        return option;
    }

    public void loadWorkDays() {
        workDays = loadOption("workDays");

        // Unlike setWorkDays, a missing stored value leaves workDaysValue as it was instead of
        // resetting it to 0; the other load methods behave the same way.
        if (workDays != null) {
            workDaysValue = workDays.getValue();
        }
    }

    public void setCanRegular(SXOptionItem value) {
        canRegular = value;
        saveOption("canRegular", canRegular);

        if (canRegular != null) {
            canRegularValue = canRegular.getValue();
        } else {
            canRegularValue = 0;
        }
    }

    public void loadSalary() {
        salary = loadOption("salary");

        if (salary != null) {
            salaryValue = salary.getValue();
        }
    }

    public void loadEducation() {
        education = loadOption("education");

        if (education != null) {
            educationValue = education.getValue();
        }
    }

    public void loadCanRegular() {
        canRegular = loadOption("canRegular");

        if (canRegular != null) {
            canRegularValue = canRegular.getValue();
        }
    }

    public String getCity() {
        return city;
    }

    public String getType() {
        return type;
    }

    public int getWorkDaysValue() {
        return workDaysValue;
    }

    public int getSalaryValue() {
        return salaryValue;
    }

    public int getEducationValue() {
        return educationValue;
    }

    public int getCanRegularValue() {
        return canRegularValue;
    }

    public SXSubTypeItem getSubType() {
        return subType;
    }
}
