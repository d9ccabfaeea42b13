/*
 * Remembers a page index in memory for the life of the process through a singleton; it starts at 0
 * and is never written to preferences.
 */
package com.taldatix.shixi.tools.cache;

public class PageIndexCache extends PrefsCache {

    private static PageIndexCache instance;

    public static synchronized PageIndexCache getInstance() {
        if (instance == null) {
            instance = new PageIndexCache();
            instance.initialized = true;
        }

        return instance;
    }

    private int page = 0;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
