/*
 * Holds a user's login credentials, session token and profile fields, and converts them to and
 * from JSON in two shapes. updateFromJson reads a server response, with bind flags and a nested
 * info object. toJson and restoreFromJson round-trip a smaller stored form: name, password,
 * profile fields, auth, user id and info flag. updateCollegeInfo overwrites the name and
 * university from a college record. Each JSON reader stops at the first missing or mistyped key,
 * logs the exception and keeps the values read so far.
 */
package com.taldatix.shixi.tools.user;

import com.taldatix.shixi.tools.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String userName;
    private String password;

    private String name;
    private String faceLargeFullUrl;
    private String universityName;
    private boolean nameChanged;

    private String userId;
    private String auth;

    private String phone;
    private String email;

    private boolean phoneBound;
    private boolean emailBound;
    private boolean infoFlag;

    private boolean pending = false;
    private String extraInfo;

    private JSONObject infoObject;

    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public User() {
    }

    /**
     * A null object leaves every field at its default, so the user is not valid and is blank.
     */
    public User(JSONObject jsonObject) {
        if (jsonObject != null) {
            restoreFromJson(jsonObject);
        }
    }

    public String getAuth() {
        return auth;
    }

    public void setFaceLargeFullUrl(String faceLargeFullUrl) {
        this.faceLargeFullUrl = faceLargeFullUrl;
    }

    /**
     * Keys are read in order, so a failure partway leaves the earlier fields updated and the later
     * ones unchanged. pending is not reset here, so isBlank stays true after this call if an edit
     * set it.
     */
    public void updateFromJson(JSONObject o) {
        try {
            userId = "" + o.getInt("user_id");
            auth = o.getString("auth");

            phone = o.getString("phone");
            email = o.getString("email");
            emailBound = o.getBoolean("isEmailBind");
            phoneBound = o.getBoolean("isPhoneBind");

            // These two keys are optional and default to false when read through
            // CommonUtils.optBoolean. The other keys must be present.
            infoFlag = CommonUtils.optBoolean(o, "infoFlag", false);
            nameChanged = CommonUtils.optBoolean(o, "isNameChange", false);

            // getJSONObject throws when "info" is missing, which skips the name, face URL and
            // university and leaves infoObject unchanged.
            infoObject = o.getJSONObject("info");
            if (infoObject != null) {
                name = infoObject.getString("name");
                faceLargeFullUrl = infoObject.getString("faceLargeFullUrl");
                universityName = infoObject.getString("universityName");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setInfoFlag(boolean infoFlag) {
        this.infoFlag = infoFlag;
    }

    public String getName() {
        return name;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Reads the form written by toJson. This form has no info object, so infoObject is not set
     * here and a user restored only this way reports isBlank.
     */
    public void restoreFromJson(JSONObject o) {
        try {
            // The credential keys are optional, so stored data without them still restores the
            // session fields.
            if (o.has("pd"))
                password = o.getString("pd");
            if (o.has("uname"))
                userName = o.getString("uname");
            auth = o.getString("auth");
            name = o.getString("name");
            faceLargeFullUrl = o.getString("faceLargeFullUrl");
            universityName = o.getString("universityName");
            // toJson stores user_id as a string. org.json's getInt accepts a numeric string, so
            // "42" is restored as "42". If userId was null, toJson leaves the key out, getInt
            // throws, and infoflag is not restored.
            userId = "" + o.getInt("user_id");
            infoFlag = o.getBoolean("infoflag");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getPhone() {
        return phone;
    }

    public void updateCollegeInfo(JSONObject jsonObject) {
        try {
            this.name = jsonObject.getString("name");
            // The server key "college_name" is stored as universityName, the same field that
            // getUniversityName and toJson use.
            this.universityName = jsonObject.getString("college_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getEmail() {
        return email;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public String getFaceLargeFullUrl() {
        return faceLargeFullUrl;
    }

    /**
     * Writes the key names that restoreFromJson reads, including the lowercase "infoflag", unlike
     * the server's "infoFlag". The phone, email, bind flags, nameChanged, pending, extraInfo and
     * infoObject fields are not written. A null field is left out, because put with a null value
     * removes the key.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("uname", userName);
            object.put("pd", password);
            object.put("name", name);
            object.put("faceLargeFullUrl", faceLargeFullUrl);
            object.put("universityName", universityName);
            object.put("auth", auth);
            object.put("user_id", userId);
            object.put("infoflag", infoFlag);
        } catch (JSONException e) {
        }
        return object.toString();
    }

    public String getUniversityName() {
        return universityName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isInfoFlag() {
        return infoFlag;
    }

    /** The stored user can be used: it has an auth token and a user id. */
    public boolean isValid() {
        return auth != null && auth.length() > 0 && userId != null && userId.length() > 0;
    }

    /** The card info has to be fetched (user/my-info): none is stored, or an edit marked it pending. */
    public boolean isBlank() {
        return infoObject == null || pending;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public JSONObject getInfoObject() {
        return infoObject;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }
}
