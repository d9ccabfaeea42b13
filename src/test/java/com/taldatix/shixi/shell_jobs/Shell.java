package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.util.Map;
import org.robolectric.Robolectric;
import com.taldatix.shixi.R;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.content.Intent;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.UniversityManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of this package: log in through the app's own LoginManager, read the next started screen; the start each test shares. */
public abstract class Shell {
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    @Before
    public void loggedIn() throws Exception {
        login();
    }

    /** Home as the login leaves for it (isSkip), created and shown. */
    static ActivityController<HomeActivity> home() {
        Intent intent = new Intent().putExtra("isSkip", true);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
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

    static FragmentActivity open(Class<? extends FragmentActivity> host, Intent intent) {
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void assertCodes(Class<? extends FragmentActivity> host, Map<Integer, Class<?>> codes) {
        for (Map.Entry<Integer, Class<?>> code : codes.entrySet()) {
            FragmentActivity activity = open(host, new Intent().putExtra("ACTIONCEODE", code.getKey()));
            assertEquals(host.getSimpleName() + " " + code.getKey(), code.getValue(), shown(activity).getClass());
            assertFalse(activity.isFinishing());
        }
        assertTrue("unknown code closes", open(host, new Intent().putExtra("ACTIONCEODE", 42)).isFinishing());
        assertTrue("no code closes", open(host, new Intent()).isFinishing());
    }
}
