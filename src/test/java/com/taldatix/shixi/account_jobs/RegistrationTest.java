/*
 * Walks through registration from the login form with the Steps helpers and the test server.
 * phoneAuth fills the phone step, and each test then goes on to personal info, a rejected phone
 * step or the major search. Each test uses its own new phone number, while 13800138000 is an
 * account that is already registered.
 */
package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.RegisterFragmentActivity;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Registration from the login form's 注册: phone + code + password, personal info, then a password login works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest extends Steps {

    /**
     * Leaves the phone step filled but not submitted, so the caller taps continue; null tells
     * Steps.code there is no earlier code to skip.
     */
    private static Activity phoneAuth(Activity form, String phone, String password) throws Exception {
        Steps.tap(form, R.id.register_btn_id);
        Activity register = Steps.follow(form, RegisterFragmentActivity.class);
        assertTrue(AppHost.runUntil(() -> Steps.shown(register, R.id.pass_edit_id), 3000));
        Steps.type(register, R.id.phone_number_edit_id, phone);
        Steps.tap(register, R.id.get_code_btn_id);
        String code = Steps.code(server, phone, null);
        assertNotNull("code sent", code);
        Steps.type(register, R.id.code_edit_id, code);
        Steps.type(register, R.id.pass_edit_id, password);
        return register;
    }

    @Test
    public void newPhoneRegistersWithPersonalInfoAndCanLogInWithItsPassword() throws Exception {
        Activity register = phoneAuth(Steps.loginForm(), "13922220001", "abc123");
        Steps.tap(register, R.id.continue_btn_id);

        // Fills and submits the personal info step; the name, school and email given here are what
        // the account card must show.
        Steps.completePersonalInfo((FragmentActivity) register, "王芳", "武汉大学", "wangfang@example.com");
        // Home, 我的 → 账号信息: the card holds what was just entered (education 硕士).
        Activity home = Steps.follow(register, HomeActivity.class);
        Steps.chatLoggedInAsTheUser();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppHost.runUntil(() -> Steps.shown(home, R.id.action_detail_id), 3000);
        Steps.tap(home, R.id.action_detail_id);
        Activity card = Steps.follow(home, ProfileDetailActivity.class);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(card).containsAll(List.of("王芳", "邮箱：wangfang@example.com"))
                && AppHost.visibleTexts(card).stream().anyMatch(t -> t.startsWith("武汉大学/硕士/")), 8000));

        LoginManager.getInstance().logout();
        // isInfoFlag being true shows that the personal info was stored with the account.
        assertTrue(Steps.passwordLogin("13922220001", "abc123"));
        assertTrue(LoginManager.getInstance().getUser().isInfoFlag());
        // The email given in personal info also works as a login name.
        assertTrue(Steps.passwordLogin("wangfang@example.com", "abc123"));
    }

    @Test
    public void aBadPasswordOrAnAlreadyRegisteredPhoneStaysOnThePhoneForm() throws Exception {
        Activity form = Steps.loginForm();
        Activity register = phoneAuth(form, "13922220002", "ab1");
        Steps.tap(register, R.id.continue_btn_id);
        // ab1 is three characters, under the six-character minimum, and the toast is checked at
        // once without waiting on the server.
        assertTrue(Steps.toastIs("密码必须是6到20位的字母与数字"));
        AppHost.runUntil(() -> false, 300);
        // No fragment tagged personal means the flow never left the phone step.
        assertNull(((FragmentActivity) register).getSupportFragmentManager().findFragmentByTag("personal"));

        // The first register screen is closed so the next tap on the login form opens a fresh one.
        register.finish();
        Activity taken = phoneAuth(form, "13800138000", "abc123");
        Steps.tap(taken, R.id.continue_btn_id);
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("该手机号已注册，请直接登录"), 8000));
        assertNull(((FragmentActivity) taken).getSupportFragmentManager().findFragmentByTag("personal"));
        // A rejected registration leaves nobody logged in.
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void aGroupRowInTheMajorSearchIsNoMajorAndTheMajorBelowItIs() throws Exception {
        Activity register = phoneAuth(Steps.loginForm(), "13922220003", "abc123");
        Steps.tap(register, R.id.continue_btn_id);
        // Waits for both the personal step and the end of RegistrationManager's loading, so the
        // major search has its data.
        assertTrue(AppHost.runUntil(() -> ((FragmentActivity) register).getSupportFragmentManager()
                .findFragmentByTag("personal") != null && !RegistrationManager.getInstance().isLoading(), 8000));
        TextView major = (TextView) register.findViewById(R.id.major_edit_id);
        Steps.tap(register, R.id.major_layout_id);
        assertTrue(AppHost.runUntil(() -> Steps.shown(register, R.id.sub_list_id), 3000));
        Steps.type(register, R.id.search_edit_id, "工程");
        ListView results = (ListView) register.findViewById(R.id.search_list_view_id);
        // Gives the search time to update the list.
        AppHost.runUntil(() -> false, 300);
        List<String> texts = AppHost.visibleTexts(register);
        // The last four visible texts are the search rows: the group row 工学, then three majors
        // that contain 工程.
        assertEquals(List.of("工学", "软件工程", "电子信息工程", "机械工程"), texts.subList(texts.size() - 4, texts.size()));

        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // group row.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        AppHost.runUntil(() -> false, 300);
        // Picking the group row sets no major and keeps the list open.
        assertEquals("", major.getText().toString());
        assertTrue("still choosing", Steps.shown(register, R.id.search_list_view_id));
        // Position 2 is 电子信息工程 under 工学, and the field then shows the group and the major joined
        // by a hyphen.
        results.performItemClick(results.getAdapter().getView(2, null, results), 2, 2);
        AppHost.runUntil(() -> false, 300);
        assertEquals("工学-电子信息工程", major.getText().toString());
    }
}
