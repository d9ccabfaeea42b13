/*
 * Application entry that records itself as a static instance and prepares settings storage and
 * notifications before any screen runs.
 */
package com.brivazo.tt.app;

import android.app.Application;

import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.imservice.manager.IMNotificationManager;

/** Application base of the app: sets up the chat runtime's settings and notifications. */
public class IMApplication extends Application {
    private static IMApplication instance;

    public static IMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Settings come first because SystemConfigSp reads return null, and its writes are
        // dropped, until init.
        SystemConfigSp.getInstance().init(this);
        IMNotificationManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
