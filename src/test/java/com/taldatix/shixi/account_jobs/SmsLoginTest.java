/*
 * Tests the login form's phone and SMS code path and guest browsing through the real form views on
 * Robolectric. Codes are read from the test server after the app asks for one, so the test never
 * predicts them. A new phone goes to the profile screen, fills the personal info and reaches home.
 * A second LoginManager.login then checks the stored auth restores the city and the card. A wrong
 * code must leave the form in place, and the guest entry must take the server's zone.
 */
package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The login form's phone + SMS code login (a new phone registers and completes its profile) and guest browsing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsLoginTest extends Steps {

    @Test
    public void newPhoneLogsInByCodeThenCompletesItsProfileAndGoesHome() throws Exception {
        Activity form = Steps.loginForm();
        Steps.type(form, R.id.phone_number_edit_id, "13911110001");
        Steps.tap(form, R.id.get_code_btn_id);
        // A null "before" accepts any code the server has recorded for the phone.
        String code = Steps.code(server, "13911110001", null);
        assertNotNull("code sent", code);
        Steps.type(form, R.id.code_edit_id, code);
        Steps.tap(form, R.id.login_btn_id);

        // A phone with no account is sent to the profile screen first rather than home, so the
        // form has to be completed.
        Activity info = Steps.follow(form, ModuleDetailActivity.class);
        Steps.completePersonalInfo((FragmentActivity) info, "李华", "北京大学", "lihua@example.com");
        assertTrue("home; toast: " + Steps.toast(),
                AppHost.runUntil(() -> Steps.started(info, HomeActivity.class) != null, 8000));

        // The next start logs in with the stored auth (user/my-info): the city follows the account's zone (its
        // university's city) and the account card shows what was stored.
        final Boolean[] again = new Boolean[1];
        // Logs in again with only what the earlier login stored; the callback fills the one-slot
        // array the wait polls.
        LoginManager.getInstance().login(new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                again[0] = true;
            }

            @Override
            public void onFailure(Object response) {
                again[0] = false;
            }
        });
        // Only success passes; a failure sets false and the wait runs out its 8 s.
        assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(again[0]), 8000));
        assertTrue(LoginManager.getInstance().getUser().isInfoFlag());
        // "bj" comes from the university entered above, not from the form.
        assertEquals("bj", AppPreferences.getInstance().getCity());
        Activity card = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        AppHost.runUntil(() -> false, 300);
        List<String> texts = AppHost.visibleTexts(card);
        assertTrue(texts.toString(), texts.contains("李华"));
        assertTrue(texts.toString(), texts.contains("手机：13911110001"));
        assertTrue(texts.toString(), texts.contains("邮箱：lihua@example.com"));
        // The university is matched as a substring because the card shows it inside a longer text.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("北京大学")));
    }

    @Test
    public void wrongCodeIsRefusedAndTheFormStays() throws Exception {
        Activity form = Steps.loginForm();
        Steps.type(form, R.id.phone_number_edit_id, "13911110002");
        Steps.tap(form, R.id.get_code_btn_id);
        String code = Steps.code(server, "13911110002", null);
        // Whichever of "000000" and "111111" differs from the real code is typed, so the code is
        // always wrong, even when the server happened to issue "000000".
        Steps.type(form, R.id.code_edit_id, code.equals("000000") ? "111111" : "000000");
        Steps.tap(form, R.id.login_btn_id);

        // Waits for the app's wrong-code toast; the form must still be shown and nothing must have
        // been started.
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("验证码错误"), 8000));
        assertTrue(Steps.shown(form, R.id.login_layout_id));
        assertNull(Steps.started(form, ModuleDetailActivity.class));
        assertNull(Steps.started(form, HomeActivity.class));
        assertTrue(!LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void guestBrowsingTakesTheServersZoneAndGoesHome() throws Exception {
        Activity form = Steps.loginForm();
        // Presetting "bj" makes the later "wh" prove the city came from the server and was not
        // left unchanged.
        AppPreferences.getInstance().setCity("bj");
        Steps.tap(form, R.id.customer_title_id);

        assertTrue(AppHost.runUntil(() -> Steps.started(form, HomeActivity.class) != null, 8000));
        Intent home = Steps.started(form, HomeActivity.class);
        // Guest entry marks the home intent with isSkip=true; the default false makes a missing
        // extra fail.
        assertTrue(home.getBooleanExtra("isSkip", false));
        assertEquals("wh", AppPreferences.getInstance().getCity());
    }
}
