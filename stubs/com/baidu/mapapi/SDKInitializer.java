package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not served by any registry): nothing to initialise.
 */
public class SDKInitializer {
    public static void initialize(android.content.Context context) {
    }
}
