/*
 * Holds the address parts of a location in memory as one lazily created singleton; none of the
 * fields are persisted, despite the PrefsCache base.
 */
package com.taldatix.shixi.tools.cache;

public class LocationCache extends PrefsCache {

    protected static LocationCache instance;

    public String address;
    public String province;
    public String city;
    public String district;
    public String county;

    public static synchronized LocationCache getDefault() {
        if (instance == null) {
            instance = new LocationCache();
        }

        return instance;
    }
}
