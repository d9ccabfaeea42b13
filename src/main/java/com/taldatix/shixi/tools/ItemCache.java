package com.taldatix.shixi.tools;

/**
 * Holds the one item that ItemDetailActivity shows; the list screens set it before starting it.
 */
public class ItemCache {
    private static ItemCache instance;
    private Object item;

    public static synchronized ItemCache getInstance() {
        if (instance == null) instance = new ItemCache();
        return instance;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
