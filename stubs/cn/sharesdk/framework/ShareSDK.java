package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK entry point (social sharing service, not served by any registry).
 * initSDK only remembers the context; getPlatform hands out a platform that shares nowhere and
 * reports completion to its listener.
 */
public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Platform getPlatform(Context ctx, String name) {
        return new Platform(name);
    }
}
