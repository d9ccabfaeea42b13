/*
 * Drives the one-to-one chat screens under Robolectric against the test server that ChatHost and
 * AppHost provide. Each test builds a ChatActivity or SingleDetailActivity from an intent, clicks
 * real views, and follows the started intents into the next screen. A settings change is checked
 * by rebuilding the screen from the same intent. A session deletion is checked twice: once in the
 * open list, and once by reloading SessionManager from the server. The stranger test opens the
 * chat only after ContactManager knows the user.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.ui.activity.AddUserFriendActivity;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.brivazo.tt.ui.activity.SingleDetailActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.fragment.MessageListFragment;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** One-to-one chats: a friend's chat settings (alert, profile page, deleting the session), a stranger's profile and friend application. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleChatTest extends ChatHost {

    /**
     * Passes the session key the way ChatLauncher does and runs setup, so the views exist and the
     * activity is resumed before the test reads them; in these tests the key ends with the peer
     * id, e.g. "1_301" for peer 301, which the profile URL check below expects as id "301".
     */
    private static Activity chat(String sessionKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatLauncher.KEY_SESSION_KEY, sessionKey);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * The cast requires the id to name a TextView in that activity; an id the layout lacks makes
     * findViewById return null and getText throw.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void friendChatSettingsKeepTheAlertAndOpenTheProfile() throws Exception {
        Activity chat = chat("1_301");
        assertEquals("陈晨", text(chat, R.id.chat_title_text));
        chat.findViewById(R.id.chat_detail_text).performClick();
        // The intent that started the settings screen is kept so it can be copied to rebuild that
        // screen and matched when its result is handed back.
        Intent detailIntent = ChatHost.peek(chat);
        FragmentActivity settings = (FragmentActivity) ChatHost.next(chat);
        assertTrue(settings instanceof SingleDetailActivity);
        assertEquals("陈晨", text(settings, R.id.hr_info_text_id));

        CompoundButton alert = (CompoundButton) settings.findViewById(R.id.switch_btn_id);
        // Reading the starting state lets the test hold whichever value the switch had; the
        // reopened screen must show the opposite.
        boolean before = alert.isChecked();
        alert.performClick();
        // A fresh activity built from a copy of the same intent can only show the flipped switch
        // if the tap stored it somewhere outside the old views.
        Intent again = new Intent(detailIntent);
        Activity reopened = Robolectric.buildActivity(SingleDetailActivity.class, again).setup().get();
        assertEquals(!before, ((CompoundButton) reopened.findViewById(R.id.switch_btn_id)).isChecked());

        settings.findViewById(R.id.user_info_id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so another call would
        // return the one after it.
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The profile is a web page whose URL carries the peer id and the logged-in user's auth
        // token as query parameters.
        Uri url = Uri.parse(page.getStringExtra("targetUrl"));
        assertEquals("/chat/user-info", url.getPath());
        assertEquals("301", url.getQueryParameter("id"));
        assertEquals(LoginManager.getInstance().getUser().getAuth(), url.getQueryParameter("auth"));
    }

    @Test
    public void aSessionDeletedInItsChatSettingsLeavesTheListAtOnce() throws Exception {
        Activity home = ChatHost.chatHome();
        android.widget.ListView list = ChatHost.sessionList(home);
        ChatHost.tapRow(list, "陈晨", false);
        Activity chat = ChatHost.next(home);
        chat.findViewById(R.id.chat_detail_text).performClick();
        Intent detailIntent = ChatHost.peek(chat);
        FragmentActivity settings = (FragmentActivity) ChatHost.next(chat);
        settings.findViewById(R.id.quit_action_id).performClick();
        ChatHost.confirm(settings);
        assertTrue(settings.isFinishing());
        // The settings screen reports the deletion as extra "quitaction" = 1; 0 is only the
        // default for a missing extra, so the check fails if the extra was never set.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("quitaction", 0));
        // Robolectric does not deliver results between activities on its own, so the result is
        // handed to the chat with the intent that started settings; the chat must finish on it.
        shadowOf(chat).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(chat.isFinishing());
        // The row has to disappear from the same ListView object, without a reload.
        assertNull(ChatHost.rowTexts(list, "陈晨"));

        // read back, once the removal's reply came: the sessions loaded from the server again no longer hold it
        AppHost.settle();
        // After reset and a fresh load, session "1_201" must still be found, so a null for "1_301"
        // means the server dropped it, not that the load came back empty.
        SessionManager.getInstance().reset();
        SessionManager.getInstance().loadSessions();
        assertTrue(AppHost.runUntil(() -> SessionManager.getInstance().isSessionListReady(), 5000));
        assertNotNull(SessionManager.getInstance().findRecentSession("1_201"));
        assertNull(SessionManager.getInstance().findRecentSession("1_301"));
    }

    @Test
    public void aStrangersChatOpensTheProfileWhoseAddButtonAppliesForFriendship() throws Exception {
        // the message list loads users it does not know yet (here 周婷, who is no friend)
        Intent home = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class);
        // Action code 0 opens the module screen whose fragment is tagged "messageListFragment",
        // which the next lines wait for.
        home.putExtra("ACTIONCEODE", 0);
        FragmentActivity chatHome = Robolectric.buildActivity(ModuleDetailActivity.class, home).setup().get();
        // The fragment is not there right after setup; this wait is not asserted, so a missing
        // fragment surfaces as a failure further down.
        AppHost.runUntil(() -> chatHome.getSupportFragmentManager().findFragmentByTag("messageListFragment") != null, 3000);
        MessageListFragment messages = (MessageListFragment) chatHome.getSupportFragmentManager()
                .findFragmentByTag("messageListFragment");
        AppHost.runUntil(() -> ((android.widget.ListView) chatHome.findViewById(R.id.content_list)).getAdapter() != null, 5000);
        // Wrapping List.of in an ArrayList hands loadUsers a list that can be modified, since
        // List.of returns an immutable one.
        messages.loadUsers(new ArrayList<>(List.of(303)));

        // The chat is built only once the contact is known, so the title check below sees the
        // user's name.
        assertTrue(AppHost.runUntil(() -> ContactManager.getInstance().findContact(303) != null, 5000));
        Activity chat = chat("1_303");
        assertEquals("周婷", text(chat, R.id.chat_title_text));
        chat.findViewById(R.id.chat_detail_text).performClick();
        Activity profile = ChatHost.next(chat);
        // For a peer who is not a friend, the details button leads to AddUserFriendActivity
        // instead of SingleDetailActivity.
        assertTrue(profile instanceof AddUserFriendActivity);
        assertEquals("周婷", text(profile, R.id.user_name_text_id));

        profile.findViewById(R.id.add_user_action_id).performClick();
        // The application is answered asynchronously, so the test waits for the toast text instead
        // of reading it at once.
        assertTrue(AppHost.runUntil(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // the server keeps the application: a second one is refused
        profile.findViewById(R.id.add_user_action_id).performClick();
        assertTrue(AppHost.runUntil(() -> "已发送过好友申请，请等待对方确认".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void whenTheProfilePageEndsTheFriendshipTheAppGoesHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class);
        // SingleDetailActivity is built straight from the two extras it reads: a display name and
        // the peer id as an int.
        intent.putExtra("mainName", "腾讯HR李静");
        intent.putExtra("key_peerid", 201);
        Activity settings = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        settings.findViewById(R.id.user_info_id).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();

        // the page answers RESULT_OK after the friend was deleted there
        shadowOf(settings).receiveResult(page, Activity.RESULT_OK, new Intent());
        // An OK result from the web page must make the settings screen start HomeActivity and
        // finish itself.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
