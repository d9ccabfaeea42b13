package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu mobstat's StatService (analytics, not served by any registry): the calls the
 * app makes are accepted and nothing is recorded or sent.
 */
public class StatService {

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Object pageOwner) {
    }

    public static void onPause(Object pageOwner) {
    }
}
