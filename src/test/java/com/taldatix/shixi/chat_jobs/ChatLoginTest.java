/*
 * Drives the chat login through the login screen and the chat manager against the server that
 * AppHost reaches, with its splash ad switched off once before any test runs. The first test goes
 * from the account form to a chat login. It then tries a login with an auth the server refuses,
 * and then a login with the user's real auth, checking status, toast, stored history and the
 * session row after each. The second test logs out of chat and app before building the chat home.
 * The third logs out inside the server's answer to a chat login and checks that the late answer
 * changes nothing.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Chat login after the app login: the account form logs the user in to chat, a refused auth is told, a new login counts unread as the server does, a logged-out user is asked to log in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatLoginTest {

    /**
     * Runs once before any test of the class, so every launch in it starts with the splash ad off
     * on the server.
     */
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    /**
     * Gives true only when the view exists and isShown holds, which also requires every ancestor
     * to be visible; a missing id gives false instead of a NullPointerException.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void accountLoginLogsIntoChatAndARefusedAuthShowsTheTip() throws Exception {
        Activity login = AppHost.launch();
        // The account tab is tapped only after the login layout shows, since its views are not
        // there to click before that.
        assertTrue(AppHost.runUntil(() -> shown(login, R.id.login_layout_id), 8000));
        login.findViewById(R.id.text_login_by_account).performClick();
        // The find-password button showing stands for the account form being open, so the fields
        // are filled only after that.
        assertTrue(AppHost.runUntil(() -> shown(login, R.id.btn_find_pass), 3000));
        ((EditText) login.findViewById(R.id.username_edit_id)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_edit_id)).setText("123456");
        login.findViewById(R.id.login_btn_id).performClick();

        // No extra tap starts the chat login: it must follow the account login by itself, and the
        // message names the step that failed.
        assertTrue("chat login", AppHost.runUntil(() -> IMLoginManager.getInstance().isLoginSuccess(), 8000));
        // The login id and display name are the server's account for this phone number, so the
        // check covers which user logged in, not only a success flag.
        assertEquals(10001, IMLoginManager.getInstance().getLoginId());
        assertEquals("张明", IMLoginManager.getInstance().getLoginInfo().getDisplayName());

        // the message server refuses an auth the main server did not issue: the login screen tells why
        IMLoginManager.getInstance().login("10001", "0000000000stale");
        // The refusal arrives asynchronously, so the status is polled; the toast is then compared
        // with the app's own string resource rather than a copied literal.
        assertTrue(AppHost.runUntil(() -> IMLoginManager.getInstance().getLoginStatus() == LoginEvent.LOGIN_AUTH_FAILED, 8000));
        assertEquals(login.getString(R.string.chat_login_error_auth), ShadowToast.getTextOfLatestToast());

        // a message that came meanwhile counts once after the app logs in to chat again, as on the server
        AppHost.server().chatSend(302, 1001, 2, "宣讲会改到几点了？");
        // Logs in again with the auth that LoginManager holds from the app login, which the server
        // accepts.
        IMLoginManager.getInstance().login("10001", LoginManager.getInstance().getUser().getAuth());
        // Success alone is not enough: the condition also waits for the new message in the stored
        // history of session 2_1001, so the list below is read only after the sync.
        assertTrue(AppHost.runUntil(() -> IMLoginManager.getInstance().isLoginSuccess() && DBInterface.instance()
                .getHistoryMsg("2_1001", 1, 18).stream().anyMatch(m -> m.getContent().equals("宣讲会改到几点了？")), 8000));
        // Row texts begin with title, unread count and last message; the group started with one
        // unread message, so 2 means the new one was counted once, and a double count would show
        // 3.
        ListView list = ChatHost.sessionList(ChatHost.chatHome());
        assertEquals(List.of("腾讯2027校园招聘宣讲会(武大)", "2", "宣讲会改到几点了？"),
                ChatHost.rowTexts(list, "腾讯2027校园招聘宣讲会(武大)").subList(0, 3));
    }

    @Test
    public void theChatHomeAsksALoggedOutUserToLogIn() throws Exception {
        // the logout of HomeActivity (退出登录 in the settings)
        IMLoginManager.getInstance().setAutoLogin(false);
        // Chat is logged out before the app account, after auto login was switched off, so that
        // the home built below sees both logged out.
        IMLoginManager.getInstance().logout();
        LoginManager.getInstance().logout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class);
        // Action code 0 makes ModuleDetailActivity show the chat home.
        intent.putExtra("ACTIONCEODE", 0);
        Activity home = Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().get();
        // The wait's result is not asserted; if the button never appears, the check on the login
        // prompt below fails first.
        AppHost.runUntil(() -> home.findViewById(R.id.login_sure_btn_id) != null, 3000);

        assertTrue(shown(home, R.id.alert_login_layout_id));
        assertTrue(AppHost.visibleTexts(home).contains("登录后查看消息"));
        // With no one logged in, the session list holds no rows.
        assertEquals(0, ((ListView) home.findViewById(R.id.content_list)).getCount());
        home.findViewById(R.id.login_sure_btn_id).performClick();
        // The next started activity is read from the home's own shadow, so only an intent this
        // activity started counts.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLogoutWhileTheChatLoginIsAnsweredStaysLoggedOut() throws Exception {
        AppHost.launch();
        // logIn returns whether the app login worked; the chat login is then started by hand, so
        // that its reply can be intercepted.
        assertTrue(AppHost.logIn("13800138000", "123456"));
        // the logout of HomeActivity while the message server's answer to the chat login is on its way
        AppHost.beforeReply("im/login", () -> {
            IMLoginManager.getInstance().setAutoLogin(false);
            IMLoginManager.getInstance().logout();
            LoginManager.getInstance().logout();
        });
        LoginManager.getInstance().loginIMService();
        // settle lets the held reply arrive after the logouts; the checks then show that the late
        // success restored neither status, login info nor the id, which stays 0.
        AppHost.settle();

        assertEquals(LoginEvent.LOGIN_OUT, IMLoginManager.getInstance().getLoginStatus());
        assertNull(IMLoginManager.getInstance().getLoginInfo());
        assertEquals(0, IMLoginManager.getInstance().getLoginId());
    }
}
