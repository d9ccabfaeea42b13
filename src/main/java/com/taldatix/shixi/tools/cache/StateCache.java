/*
 * A singleton that adds nothing to the base fields; callers use its inherited keyword, kind and
 * preferences slots.
 */
package com.taldatix.shixi.tools.cache;

public class StateCache extends PrefsCache {

    private static StateCache instance;

    public static synchronized StateCache getInstance() {
        if (instance == null) {
            instance = new StateCache();
            instance.initialized = true;
        }

        return instance;
    }
}
