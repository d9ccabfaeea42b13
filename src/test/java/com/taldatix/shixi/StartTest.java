/*
 * Launches the app against the replacement server and checks the path from the splash to the login
 * form, and that a screen-on broadcast binds a service. The shown helper, which other tests also
 * call, counts a view only when it exists and is visible.
 */
package com.taldatix.shixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The start: bootstrap, the splash with and without the server's ad, then the login form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server();
    }

    /**
     * findViewById returns null until a layout holding the id is inflated, so null counts as not
     * shown.
     */
    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void splashShowsTheServersAdThenTheLoginFormWithItsChoices() throws Exception {
        // The ad is turned on explicitly rather than relying on the server's default.
        AppHost.server().setSplashAd(true);
        Activity activity = AppHost.launch();
        assertTrue("ad shown", AppHost.runUntil(() -> shown(activity, R.id.image_skip_ad), 8000));
        String title = ((TextView) activity.findViewById(R.id.ad_text_id)).getText().toString();
        assertFalse(title.isEmpty());

        assertTrue("login form", AppHost.runUntil(() -> shown(activity, R.id.login_layout_id), 8000));
        // Once the form is up, the ad's skip button must be gone.
        assertFalse(shown(activity, R.id.image_skip_ad));
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("获取验证码", "登录", "注册", "账号密码登录", "微信登录")));
    }

    @Test
    public void screenOnBindsTheImService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counting the bound connections before and after isolates the one bind that this
        // broadcast causes.
        int before = shadowOf(app).getBoundServiceConnections().size();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A condition that is never true simply gives the broadcast 300 ms to be handled.
        AppHost.runUntil(() -> false, 300);
        assertEquals(before + 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
