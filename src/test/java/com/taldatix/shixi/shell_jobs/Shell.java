package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.UniversityManager;

/** Shared steps of this package: log in through the app's own LoginManager, read the next started screen. */
final class Shell {
    private Shell() {
    }

    /** Logs the demo user in as the account form does (md5 of the password), once per JVM. */
    static void login() throws Exception {
        if (!LoginManager.getInstance().isLoggedIn()) {
            assertTrue("logged in", AppHost.logIn("13800138000", "123456"));
        }
        waitForCities();
    }

    /** HomeActivity sends the user back to the login screen until the cities have arrived. */
    static void waitForCities() throws Exception {
        assertTrue("cities", AppHost.runUntil(() -> UniversityManager.getInstance().getCities().size() > 0, 8000));
    }

    /** Forgets the screens the activity has started so far. */
    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // consumed
        }
    }

    /** The class name of the next screen the activity started, consumed. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
