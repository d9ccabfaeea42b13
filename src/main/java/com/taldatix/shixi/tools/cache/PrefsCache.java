/*
 * Base for the filter caches, giving each a preferences handle, a keyword, a kind and an
 * initialized flag.
 */
package com.taldatix.shixi.tools.cache;

import android.content.SharedPreferences;

public abstract class PrefsCache {

    public String keyword;
    public String kind;
    public SharedPreferences prefs;
    public boolean initialized = true;

}
