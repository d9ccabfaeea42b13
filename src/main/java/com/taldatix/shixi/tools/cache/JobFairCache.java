/*
 * Reuses the campus talk filter logic under the "zph" key prefix. Its init ignores the
 * preferences, so prefs stays null and zone and item changes stay in memory only.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

public class JobFairCache extends CampusTalkCache {

    private static JobFairCache instance;

    public static synchronized JobFairCache getCache() {
        if (instance == null) {
            instance = new JobFairCache();
        }
        return instance;
    }

    @Override
    public void init(SharedPreferences prefs) {
    }

    @Override
    public String getKeyPrefix() {
        return "zph";
    }
}
