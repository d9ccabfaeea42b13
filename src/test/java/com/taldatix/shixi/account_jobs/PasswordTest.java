/*
 * Drives the account login form and the account screen through the Steps helpers and the inherited
 * test server to check passwords end to end. It covers a wrong password, a reset by a code the
 * server hands out, and a change that must replace the old password. Tests that need an existing
 * account first create one with quickLogin, each on its own phone number.
 */
package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The account form's password: a wrong one, forgotten and reset by code, changed from the account screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest extends Steps {

    /**
     * Tapping the account option switches the login form to its password mode; the forgot-password
     * button showing confirms the switch.
     */
    private static Activity accountForm() throws Exception {
        Activity form = Steps.loginForm();
        Steps.tap(form, R.id.text_login_by_account);
        assertTrue(AppHost.runUntil(() -> Steps.shown(form, R.id.btn_find_pass), 3000));
        return form;
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheForm() throws Exception {
        Activity form = accountForm();
        Steps.type(form, R.id.username_edit_id, "13800138000");
        Steps.type(form, R.id.password_edit_id, "wrong0");
        Steps.tap(form, R.id.login_btn_id);

        // The form waits on the server's reply, so the toast is polled until its text matches.
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("密码错误"), 8000));
        assertTrue(Steps.shown(form, R.id.btn_find_pass));
        assertNull(Steps.started(form, HomeActivity.class));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsInToTheProfileForm() throws Exception {
        // quickLogin creates the account and logout then leaves it registered but signed out, so
        // the reset applies to a known account.
        Steps.quickLogin(server, "13944440001");
        LoginManager.getInstance().logout();

        Activity form = accountForm();
        Steps.tap(form, R.id.btn_find_pass);
        assertTrue(AppHost.runUntil(() -> Steps.shown(form, R.id.auth_code_edit_id), 3000));
        Steps.type(form, R.id.email_edit_id, "13944440001");
        // The code already on record is passed to Steps.code so it can tell the fresh code from
        // the old one.
        String before = server.lastCode("13944440001");
        Steps.tap(form, R.id.get_code_btn_id);
        Steps.type(form, R.id.auth_code_edit_id, Steps.code(server, "13944440001", before));
        Steps.type(form, R.id.pass_edit_id, "new456");
        Steps.tap(form, R.id.submit_btn_id);
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("新密码设置成功"), 8000));
        assertTrue("back on the account form", AppHost.runUntil(() -> Steps.shown(form, R.id.btn_find_pass), 3000));

        // The new password logs in; the account has no personal info yet, so the profile form opens.
        Steps.type(form, R.id.username_edit_id, "13944440001");
        Steps.type(form, R.id.password_edit_id, "new456");
        Steps.tap(form, R.id.login_btn_id);
        assertTrue(AppHost.runUntil(() -> Steps.started(form, ModuleDetailActivity.class) != null, 8000));
        // The extra name is spelled as the activity reads it; this path is expected to carry the
        // value 7.
        assertEquals(7, Steps.started(form, ModuleDetailActivity.class).getIntExtra("ACTIONCEODE", -1));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        // The old password typed below must match the one this quick login leaves on the account;
        // forgetStarted clears earlier started intents.
        Steps.quickLogin(server, "13944440002");
        Steps.forgetStarted();
        // The account screen is built directly instead of being reached from home.
        Activity detail = Robolectric.buildActivity(ProfileDetailActivity.class, new Intent()).setup().get();
        Steps.tap(detail, R.id.update_pass_action_id);
        assertTrue(AppHost.runUntil(() -> Steps.shown(detail, R.id.old_pass_edit_id), 3000));
        Steps.type(detail, R.id.old_pass_edit_id, "first1");
        Steps.type(detail, R.id.new_pass_edit_id, "second2");
        Steps.tap(detail, R.id.submit_btn_id);
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("密码修改成功"), 8000));
        assertTrue("back on the account screen",
                AppHost.runUntil(() -> Steps.shown(detail, R.id.update_pass_action_id), 3000));

        // A second change must know the password now in force.
        Steps.tap(detail, R.id.update_pass_action_id);
        assertTrue(AppHost.runUntil(() -> Steps.shown(detail, R.id.old_pass_edit_id), 3000));
        // first1 no longer holds after the first change, so the server refuses it and the form
        // stays open.
        Steps.type(detail, R.id.old_pass_edit_id, "first1");
        Steps.type(detail, R.id.new_pass_edit_id, "third3");
        Steps.tap(detail, R.id.submit_btn_id);
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("原密码错误"), 8000));
        assertTrue(Steps.shown(detail, R.id.old_pass_edit_id));

        LoginManager.getInstance().logout();
        // The two logins show which password the server now holds: third3 was never set, and
        // second2 was.
        assertFalse(Steps.passwordLogin("13944440002", "third3"));
        assertTrue(Steps.passwordLogin("13944440002", "second2"));
    }
}
