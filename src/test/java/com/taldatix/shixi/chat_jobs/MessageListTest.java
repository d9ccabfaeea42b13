/*
 * Checks the chat home, built by ChatHost.chatHome, against the sessions and contacts the server
 * holds: unread badges, friend request and notice rows, removal, the contacts tab and sending.
 * ChatHost.rowTexts gives a row's texts as title, then the unread count when there is one, then
 * the last message, and gives null when no row has the title. Several tests log out of chat and
 * log in again, or reload sessions, so that what they check is read back from the server rather
 * than from the screen that caused it.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The chat home (ModuleDetail code 0): sessions with unread badges, removal, contacts, opening and sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageListTest extends ChatHost {
    /**
     * The group's session key is 2_1001, and its row starts with one unread message.
     */
    private static final String GROUP = "腾讯2027校园招聘宣讲会(武大)";

    @Test
    public void sessionsShowWithUnreadBadgesAndTheFriendRequestFirst() throws Exception {
        Activity home = ChatHost.chatHome();
        ListView list = ChatHost.sessionList(home);

        // The friend request is read by position, since the check is that it is the first row.
        assertTrue(ChatHost.rowTexts(ChatHost.rows(list).get(0)).contains("周婷 请求添加你为好友"));
        assertEquals(List.of(GROUP, "1", "建议带一份纸质简历。"), ChatHost.rowTexts(list, GROUP).subList(0, 3));
        assertEquals(List.of("腾讯HR李静", "1", "明天下午三点电话面试可以吗？"), ChatHost.rowTexts(list, "腾讯HR李静").subList(0, 3));
        // The invitation session is found by its title, which is the row's first text.
        assertEquals("简历邀请", ChatHost.rowTexts(list, "简历邀请").get(0));
        // a read session has no badge
        assertEquals(List.of("陈晨", "宣讲会一起去吗？"), ChatHost.rowTexts(list, "陈晨").subList(0, 2));

        // its chat words the friend request as the list does, not as the message's JSON
        ChatHost.tapRow(list, "周婷 请求添加你为好友", false);
        // next gives the activity the home started from the tap; its texts arrive later, so they
        // are polled.
        Activity chat = ChatHost.next(home);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(chat).contains("周婷 请求添加你为好友"), 5000));
        // No visible text may start with a brace, so none of the request message's raw JSON
        // reaches the screen.
        assertTrue(AppHost.visibleTexts(chat).stream().noneMatch(t -> t.startsWith("{")));

        // inside the chat a notice reads what it says: the invitation's text, a plain notice as sent
        ChatHost.tapRow(list, "简历邀请", false);
        Activity invitation = ChatHost.next(home);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(invitation).contains("您好，腾讯通过简历筛选邀请您参加后台开发实习生面试。"), 5000));
        // The server sends a plain notice from id 10 to user 10001 as a one-to-one message; the
        // list is polled until the notice session appears.
        AppHost.server().chatSend(10, 10001, 1, "您的简历已被腾讯HR查看");
        assertTrue(AppHost.runUntil(() -> ChatHost.rowTexts(list, "通知管理") != null, 8000));
        ChatHost.tapRow(list, "通知管理", false);
        Activity notice = ChatHost.next(home);
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(notice).contains("您的简历已被腾讯HR查看"), 5000));
    }

    @Test
    public void aFriendsListArrivingAfterTheLookupOfThePeersKeepsTheFriendsAndShowsTheirSessions() throws Exception {
        IMLoginManager.getInstance().logout();
        // Per the test's name, arranges that the friends list from im/contacts arrives after the
        // peer lookup of api/getusers.
        AppHost.replyBefore("im/contacts", "api/getusers");
        LoginManager.getInstance().loginIMService();
        ListView list = ChatHost.sessionList(ChatHost.chatHome());
        assertTrue(AppHost.runUntil(() -> ContactManager.getInstance().isContactsReady()
                && ChatHost.rowTexts(list, "腾讯HR李静") != null, 8000));
        // After settling, contact 201 must still have relation 1, so the later friends list was
        // not overwritten by the earlier lookup.
        AppHost.settle();
        assertEquals(1, ContactManager.getInstance().findContact(201).getRelation());
        assertEquals(List.of("腾讯HR李静", "1", "明天下午三点电话面试可以吗？"), ChatHost.rowTexts(list, "腾讯HR李静").subList(0, 3));
    }

    @Test
    public void aSessionRemovedByLongPressStaysRemovedOnTheServer() throws Exception {
        Activity home = ChatHost.chatHome();
        ListView list = ChatHost.sessionList(home);
        // true makes this a long press, which brings up the removal confirm; its negative button
        // removes the session.
        ChatHost.tapRow(list, "武汉实习交流群", true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 2_104 is this group's session key; it must leave the local recent sessions first.
        assertTrue(AppHost.runUntil(() -> SessionManager.getInstance().findRecentSession("2_104") == null, 3000));

        // read back: the sessions reloaded from the server no longer hold it
        SessionManager.getInstance().reset();
        SessionManager.getInstance().loadSessions();
        assertTrue(AppHost.runUntil(() -> SessionManager.getInstance().isSessionListReady(), 5000));
        assertNull(SessionManager.getInstance().findRecentSession("2_104"));
        // A fresh chat home is built, so its list reflects the reloaded sessions.
        ListView again = ChatHost.sessionList(ChatHost.chatHome());
        assertNull(ChatHost.rowTexts(again, "武汉实习交流群"));
    }

    @Test
    public void contactsTabListsTheFriendsAndATapOpensTheChat() throws Exception {
        Activity home = ChatHost.chatHome();
        home.findViewById(R.id.radio_contact_button).performClick();
        // The tab is polled until its adapter has rows, since the contacts fill after the click.
        assertTrue(AppHost.runUntil(() -> {
            ListView l = (ListView) home.findViewById(R.id.contacts_list_view);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
        }, 3000));
        ListView contacts = (ListView) home.findViewById(R.id.contacts_list_view);
        List<String> names = new java.util.ArrayList<>();
        for (android.view.View row : ChatHost.rows(contacts)) {
            names.add(ChatHost.rowTexts(row).get(0));
        }
        // Each row's first text is the contact name, and the list comparison checks the order as
        // well as the members.
        assertEquals(List.of("腾讯HR李静", "阿里HR王磊", "陈晨"), names);
        assertEquals(List.of("阿里HR王磊", "阿里巴巴 招聘经理"), ChatHost.rowTexts(contacts, "阿里HR王磊"));

        ChatHost.tapRow(contacts, "阿里HR王磊", false);
        Activity chat = ChatHost.next(home);
        assertTrue(chat instanceof ChatActivity);
        // 1_202 is the one-to-one session key of the tapped contact 202.
        assertEquals("1_202", chat.getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY));
        assertTrue(AppHost.visibleTexts(chat).contains("阿里HR王磊"));
    }

    @Test
    public void anOpenContactsTabFillsWhenTheFriendsListArrives() throws Exception {
        // With chat logged out the open contacts tab first shows its empty text; it must fill in
        // place once the login delivers the friends, without the tab being reopened.
        IMLoginManager.getInstance().logout();
        Activity home = ChatHost.chatHome();
        home.findViewById(R.id.radio_contact_button).performClick();
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(home).contains("暂无联系人"));

        LoginManager.getInstance().loginIMService();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("腾讯HR李静"), 8000));
        // Three contacts, matching the list checked in the contacts test.
        assertEquals(3, ((ListView) home.findViewById(R.id.contacts_list_view)).getAdapter().getCount());
        assertFalse(AppHost.visibleTexts(home).contains("暂无联系人"));
    }

    @Test
    public void aTappedSessionOpensItsChatReadAndASentMessageIsStored() throws Exception {
        Activity home = ChatHost.chatHome();
        ListView list = ChatHost.sessionList(home);
        ChatHost.tapRow(list, GROUP, false);
        Activity chat = ChatHost.next(home);
        assertEquals("2_1001", chat.getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY));
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(chat).contains("建议带一份纸质简历。"), 5000));
        assertTrue(AppHost.visibleTexts(chat).contains(GROUP));

        // A suffix from nanoTime makes the text differ between runs, so the read-back cannot match
        // a message stored by an earlier run.
        String text = "宣讲会几点开始？" + System.nanoTime() % 1000;
        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(chat).contains(text), 3000));
        // A sent message clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_edit)).getText().toString());
        // A condition that never holds makes runUntil wait out its 500 limit, giving the send time
        // to finish before the chat closes.
        AppHost.runUntil(() -> false, 500);
        chat.finish();

        // the badge of the read session is gone from the list
        assertTrue(AppHost.runUntil(() -> ChatHost.rowTexts(list, GROUP) != null
                && !ChatHost.rowTexts(list, GROUP).contains("1"), 3000));

        // read back from the server: log out of chat, log in again and reopen the chat
        IMLoginManager.getInstance().logout();
        // loginDemo logs chat in again; the chat reopened by key must then show the sent text.
        ChatHost.loginDemo();
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        reopen.putExtra(ChatLauncher.KEY_SESSION_KEY, "2_1001");
        Activity again = Robolectric.buildActivity(ChatActivity.class, reopen).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(again).contains(text), 5000));
    }
}
