/*
 * Tests the logged-in account's details card and logout on Robolectric, each starting from the
 * logged-out state that Steps sets before every test. Each test first logs in through the app's
 * password login, then builds the screens directly and drives them by view ids. The first test
 * edits the name and checks the card refreshes on resume. The second re-inits LoginManager to act
 * as a new process whose stored session lacks the card. The third logs out from the settings and
 * checks that a later launch shows the login form.
 */
package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.CardInfoEditActivity;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SettingActivity;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The logged-in account: its details card (refreshed after an edit) and logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest extends Steps {

    @Test
    public void accountDetailsShowTheCardAndRefreshAfterTheCardIsEdited() throws Exception {
        assertTrue(Steps.passwordLogin("demo@internship.example", "123456"));
        ActivityController<ProfileDetailActivity> controller =
                Robolectric.buildActivity(ProfileDetailActivity.class, new Intent()).setup();
        Activity detail = controller.get();
        // The condition never holds, so this only lets 300 ms of queued work run before the card's
        // texts are read.
        AppHost.runUntil(() -> false, 300);
        List<String> texts = AppHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("张明", "手机：13800138000",
                "邮箱：demo@internship.example", "专业：计算机科学与技术", "修改密码")));

        Steps.tap(detail, R.id.text_edit_info);
        Activity edit = Steps.follow(detail, CardInfoEditActivity.class);
        // Typing before the editor has loaded the current name would have the loaded text
        // overwrite the new one, so wait for the old name first.
        assertTrue(AppHost.runUntil(() -> "张明".equals(
                ((EditText) edit.findViewById(R.id.realname_edit_id)).getText().toString()), 5000));
        Steps.type(edit, R.id.realname_edit_id, "张小明");
        AppHost.runUntil(() -> false, 500);
        Steps.tap(edit, R.id.continue_btn_id);
        // The editor finishes itself only after a successful save; the toast text is in the
        // message to explain a timeout.
        assertTrue("saved; toast: " + Steps.toast(), AppHost.runUntil(edit::isFinishing, 8000));

        // Pause and resume stand in for returning from the editor; the detail screen must pick up
        // the new name on resume.
        controller.pause().resume();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(detail).contains("张小明"), 8000));
    }

    @Test
    public void afterARestartTheDetailsFetchTheCardTheStoredSessionLacks() throws Exception {
        assertTrue(Steps.passwordLogin("13800138000", "123456"));
        // A new process reads the stored user back (auth and name, no card) and is not logged in yet.
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The re-init reads the stored user back but must not count as logged in, so the detail
        // screen has to fetch the card itself.
        assertFalse(LoginManager.getInstance().isLoggedIn());

        Activity detail = Robolectric.buildActivity(ProfileDetailActivity.class, new Intent()).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(detail).containsAll(
                List.of("张明", "手机：13800138000", "demo@internship.example")), 8000));
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndShowsTheLoginForm() throws Exception {
        assertTrue(Steps.passwordLogin("13800138000", "123456"));
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The settings icon appears only once the fourth tab's content is shown.
        AppHost.runUntil(() -> Steps.shown(home, R.id.action_setting_id), 3000);
        Steps.tap(home, R.id.action_setting_id);
        // The intent is kept so the same request can be handed back with the result below.
        Intent settingsIntent = Steps.started(home, SettingActivity.class);
        Activity settings = Steps.follow(home, SettingActivity.class);
        assertTrue(Steps.shown(settings, R.id.logout_btn_id));
        Steps.tap(settings, R.id.logout_btn_id);
        assertTrue(settings.isFinishing());
        // Logout answers with result code 100 and finishes the settings screen at once, with no
        // waiting.
        assertEquals(100, shadowOf(settings).getResultCode());

        // Robolectric does not return results between activities by itself, so the settings result
        // is delivered to home here.
        shadowOf(home).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        assertTrue(home.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Activity login = Steps.follow(home, LoginActivity.class);
        assertTrue(AppHost.runUntil(() -> Steps.shown(login, R.id.login_layout_id), 3000));

        // The next start of the app has no stored session: the form again, not home.
        Steps.forgetStarted();
        // After forgetStarted, a new launch must settle on the login form and stay open, because
        // no session was stored.
        Activity next = Steps.loginForm();
        assertFalse(next.isFinishing());
    }
}
