/*
 * Runs the splash against a server set to offer no ad and checks that the app reaches the login
 * form without the skip-ad button ever showing.
 */
package com.taldatix.shixi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The splash when the server has no ad for today (a fresh install, so no ad is cached either). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashWithoutAdTest {

    @BeforeClass
    public static void serverWithoutAd() throws Exception {
        // The ad is switched off once for the whole class, before any launch.
        AppHost.server().setSplashAd(false);
    }

    @Test
    public void goesStraightToTheLoginForm() throws Exception {
        Activity activity = AppHost.launch();
        // A one-element array lets the polling lambda record whether the ad was seen at any point,
        // not only at the end.
        boolean[] adSeen = {false};
        assertTrue(AppHost.runUntil(() -> {
            // With |= a true value stays set once seen, so an ad caught on any single poll still
            // fails the test.
            adSeen[0] |= StartTest.shown(activity, R.id.image_skip_ad);
            return StartTest.shown(activity, R.id.login_layout_id);
        }, 8000));
        assertFalse("no ad", adSeen[0]);
    }
}
