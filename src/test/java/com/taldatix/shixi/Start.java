package com.taldatix.shixi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the replacement server first, then the app as Android starts it, from the
 * manifest's launch intent. Prints the texts of the screen it reaches and saves a PNG of it under target/.
 * Not a test of the suite (surefire's default names leave it out); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void serverFirst() throws Exception {
        System.out.println("replacement server at " + AppHost.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Activity launched = AppHost.launch();
        // The splash runs its course: the login form shows, or the app goes on to the next screen.
        AppHost.runUntil(() -> shadowOf(launched).peekNextStartedActivity() != null
                || launched.findViewById(R.id.login_layout_id) != null && launched.findViewById(R.id.login_layout_id).isShown(), 10000);
        Activity activity = AppHost.front(launched);
        AppHost.settle();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        File png = AppHost.savePng(activity, "start.png");
        System.out.println("saved " + png.getAbsolutePath());
    }
}
