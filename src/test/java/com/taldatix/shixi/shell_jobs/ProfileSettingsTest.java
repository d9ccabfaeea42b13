/*
 * Checks the profile tab, SettingActivity and feedback sending. profileTab builds home, switches
 * to tab 3, waits for its views and drains pending work. tap clicks a view and returns the intent
 * it started, whether it was a plain start or a start for result. Settings rows are clicked by
 * list position and the cache size is read from a row's text. storedFeedback reads what the test
 * server kept through reflection, so the sent message and user id can be checked after the screen
 * closes.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.ProfileDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SettingActivity;
import com.taldatix.shixi.fragment.AboutFragment;
import com.taldatix.shixi.fragment.FeedbackFragment;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** The 我的 tab's entries, settings (cache, about, update check, logout) and sending feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingsTest extends Shell {

    private static HomeActivity profileTab() throws Exception {
        // Built directly with an isSkip extra instead of through Shell.home().
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isSkip", true)).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The tab's fragment inflates later, so the settings entry is awaited before draining and
        // returning.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.action_setting_id) != null, 3000));
        Shell.drain(home);
        return home;
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Some entries use startActivityForResult, which lands in a separate queue, so that queue
        // is read when the plain one is empty.
        if (next == null) {
            next = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        return next;
    }

    @Test
    public void profileEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = profileTab();
        assertEquals(ProfileDetailActivity.class.getName(), tap(home, R.id.action_detail_id).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(home, R.id.action_setting_id).getComponent().getClassName());
        // Codes 2 and 8 match the OtherDetailActivity codes for the resume record and invitation
        // fragments.
        assertEquals(2, tap(home, R.id.action_resumerecord_id).getIntExtra("ACTIONCEODE", -1));
        assertEquals(8, tap(home, R.id.action_resume_invitation).getIntExtra("ACTIONCEODE", -1));
        Intent feedback = tap(home, R.id.action_feedback_id);
        assertEquals(OtherDetailActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback intent is replayed into a real OtherDetailActivity to confirm its code
        // leads to FeedbackFragment.
        FragmentActivity screen = Robolectric.buildActivity(OtherDetailActivity.class, feedback).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedbackFragment);
    }

    @Test
    public void profileOfALoggedOutUserAsksToLogIn() throws Exception {
        // Logging out before profileTab builds the tab for a logged-out user.
        LoginManager.getInstance().logout();
        HomeActivity home = profileTab();
        assertTrue(AppHost.visibleTexts(home).contains("点击登录"));
        Intent next = tap(home, R.id.action_collection_id);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOWLOGIN", false));
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void tapRow(SettingActivity settings, int position) throws Exception {
        ListView list = settings.findViewById(R.id.setting_list_id);
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse, then pending work runs for 200 ms.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHost.runUntil(() -> false, 200);
    }

    private static String cacheRow(SettingActivity settings) {
        ListView list = settings.findViewById(R.id.setting_list_id);
        int last = list.getAdapter().getCount() - 1;
        // The cache size is the text of the last row's arrow view.
        return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.setting_menu_arrow_id)).getText().toString();
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        SettingActivity settings = settings();
        List<String> texts = AppHost.visibleTexts(settings);
        assertTrue(texts.toString(), texts.containsAll(List.of("设置", "关于我们", "检测更新", "退出登录")));
        // The size must be nonzero first, otherwise the 0kb check after clearing would prove
        // nothing.
        assertFalse(cacheRow(settings), "0kb".equals(cacheRow(settings)));
        // Row 6 is the cache row that clears it.
        tapRow(settings, 6);
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0kb", cacheRow(settings));
    }

    @Test
    public void aboutShowsTheVersionAndTheAboutText() throws Exception {
        SettingActivity settings = settings();
        tapRow(settings, 0);
        // Row 0 puts AboutFragment into the settings activity's own container rather than starting
        // another screen.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        List<String> texts = AppHost.visibleTexts(settings);
        assertTrue(texts.toString(), texts.contains("1.0.0"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("本应用为在校大学生提供实习")));
    }

    @Test
    public void manualUpdateCheckShowsTheNewVersion() throws Exception {
        SettingActivity settings = settings();
        // Row 1 starts the update check, which raises the same update-tagged dialog as home does.
        tapRow(settings, 1);
        assertTrue(AppHost.runUntil(() -> {
            DialogFragment d = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("update");
            return d != null && d.getView() != null;
        }, 5000));
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("update");
        assertEquals("发现新版本 3.3.0，是否立即更新？",
                ((TextView) dialog.getView().findViewById(R.id.dialog_message_text_id)).getText().toString());
    }

    @Test
    public void logoutInSettingsLogsOutAtHomeAndShowsTheLogin() throws Exception {
        HomeActivity home = profileTab();
        Intent setting = tap(home, R.id.action_setting_id);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        settings.findViewById(R.id.logout_btn_id).performClick();
        assertTrue(settings.isFinishing());
        // Logout finishes settings with result code 100.
        assertEquals(100, shadowOf(settings).getResultCode());

        // Home reacts to 100 by finishing and starting the login screen with SHOWLOGIN set.
        shadowOf(home).receiveResult(setting, 100, null);
        assertTrue(home.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("SHOWLOGIN", false));
    }

    @Test
    public void feedbackIsSentToTheServerAndTheScreenCloses() throws Exception {
        // Code 9 makes OtherDetailActivity show the feedback fragment.
        Intent intent = new Intent().putExtra("ACTIONCEODE", 9);
        OtherDetailActivity screen = Robolectric.buildActivity(OtherDetailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_edit_id)).setText("列表加载有点慢");
        screen.findViewById(R.id.send_btn_id).performClick();
        // The screen closes at once, but the thank-you toast only appears once the server answers,
        // hence the wait.
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.runUntil(() -> "谢谢您宝贵的意见".equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<JsonObject> stored = storedFeedback();
        // The last stored entry is the one this test sent, and 10001 is the user id expected for
        // it.
        JsonObject last = stored.get(stored.size() - 1);
        assertEquals("列表加载有点慢", last.get("message").getAsString());
        assertEquals(10001, last.get("user_id").getAsInt());
    }

    /** What the replacement server stored for app/feedback (it has no read-back endpoint). */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> storedFeedback() throws Exception {
        // Reflection reaches the server's private content field and its feedbackList method;
        // renaming either fails at runtime with NoSuchFieldException or NoSuchMethodException.
        Field field = AppHost.server().getClass().getDeclaredField("content");
        field.setAccessible(true);
        Object content = field.get(AppHost.server());
        Method list = content.getClass().getDeclaredMethod("feedbackList");
        list.setAccessible(true);
        return (List<JsonObject>) list.invoke(content);
    }
}
