package com.taldatix.shixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The login gate: a login from the form goes home, and the next start with that valid session goes straight on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginGateTest {

    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server();
    }

    private static boolean homeStarted(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && HomeActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void accountLoginGoesHomeAndTheValidSessionSkipsTheFormNextTime() throws Exception {
        Activity first = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> StartTest.shown(first, R.id.login_layout_id), 8000));

        first.findViewById(R.id.text_login_by_account).performClick();
        assertTrue(AppHost.runUntil(() -> StartTest.shown(first, R.id.btn_find_pass), 3000));
        ((EditText) first.findViewById(R.id.username_edit_id)).setText("13800138000");
        ((EditText) first.findViewById(R.id.password_edit_id)).setText("123456");
        first.findViewById(R.id.login_btn_id).performClick();
        assertTrue("home after login", AppHost.runUntil(() -> homeStarted(first), 8000));
        assertTrue(AppHost.runUntil(() -> IMLoginManager.getInstance().getLoginStatus() == LoginEvent.LOGIN_OK, 8000));

        Activity second = AppHost.launch();
        assertTrue("straight home", homeStarted(second));
        assertTrue(second.isFinishing());
        assertEquals(null, second.findViewById(R.id.login_layout_id));

        // A new process the same day: the stored user is read back, not logged in yet; the form's auto-login runs
        // behind the day's ad (from the image cache, or fetched again while the first download is still being written).
        IMLoginManager.getInstance().logout();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity third = AppHost.launch();
        assertTrue("ad", AppHost.runUntil(() -> StartTest.shown(third, R.id.image_skip_ad), 8000));
        assertTrue("home after the ad", AppHost.runUntil(() -> homeStarted(third), 8000));
        assertTrue("chat login", AppHost.runUntil(() -> IMLoginManager.getInstance().isLoginSuccess(), 8000));
    }

    @Test
    public void savedSessionGoesHomeAfterTheAdImageFromTheCache() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        // New processes the same day with the stored user: the first fetches the day's ad, the second puts its
        // image in the cache, the third shows it from the cache; each logs in behind the ad and goes home.
        for (int i = 0; i < 3; i++) {
            IMLoginManager.getInstance().logout();
            LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
            Activity activity = AppHost.launch();
            assertTrue("ad", AppHost.runUntil(() -> StartTest.shown(activity, R.id.image_skip_ad), 8000));
            assertTrue("home after the ad " + (i + 1), AppHost.runUntil(() -> homeStarted(activity), 8000));
            shadowOf(activity).getNextStartedActivity();
        }
    }
}
