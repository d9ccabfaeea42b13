package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the chat service kept in shared preferences (e.g. the login server address). */
public class SystemConfigSp {
    public enum SysCfgDimension {
        LOGINSERVER,
        /** the user id and auth token of the last chat login, for relogin after a restart */
        LOGIN_USER_ID,
        LOGIN_AUTH
    }

    private static SystemConfigSp instance;
    private SharedPreferences prefs;

    public static synchronized SystemConfigSp getInstance() {
        if (instance == null) {
            instance = new SystemConfigSp();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("im_system_config", Context.MODE_PRIVATE);
    }

    public void setStrConfig(SysCfgDimension dimension, String value) {
        if (prefs != null) {
            if (value == null) {
                prefs.edit().remove(dimension.name()).apply();
            } else {
                prefs.edit().putString(dimension.name(), value).apply();
            }
        }
    }

    /** null until init, or when the value was never set. */
    public String getStrConfig(SysCfgDimension dimension) {
        return prefs == null ? null : prefs.getString(dimension.name(), null);
    }
}
