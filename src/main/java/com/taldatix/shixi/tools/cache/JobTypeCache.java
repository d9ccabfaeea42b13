/*
 * Holds job type flags in memory only: fullTime starts false and jobType starts as "fulltime", and
 * neither is read from or saved to preferences.
 */
package com.taldatix.shixi.tools.cache;

public class JobTypeCache extends PrefsCache {

    public boolean fullTime = false;
    private static JobTypeCache instance;

    public static synchronized JobTypeCache getInstance() {
        if (instance == null) {
            instance = new JobTypeCache();
        }

        return instance;
    }

    public String jobType = "fulltime";

}
