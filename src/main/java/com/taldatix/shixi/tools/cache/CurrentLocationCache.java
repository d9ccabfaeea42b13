/*
 * Gives a second, independent location singleton whose fields are kept apart from the one that
 * LocationCache.getDefault returns.
 */
package com.taldatix.shixi.tools.cache;

public class CurrentLocationCache extends LocationCache {

    private static CurrentLocationCache instance2;

    public static synchronized CurrentLocationCache getInstance() {
        if (instance2 == null) {
            instance2 = new CurrentLocationCache();
        }

        return instance2;
    }

}
