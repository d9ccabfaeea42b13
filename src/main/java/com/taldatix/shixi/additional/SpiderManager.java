package com.taldatix.shixi.additional;

import android.content.Context;

/**
 * Holds the application context given at start (TaldatixApplication); nothing else calls it.
 */
public class SpiderManager {
    private static SpiderManager instance;
    private Context context;

    public static synchronized SpiderManager getInstance() {
        if (instance == null) instance = new SpiderManager();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
