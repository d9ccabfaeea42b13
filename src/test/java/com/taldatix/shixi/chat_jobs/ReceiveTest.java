package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.brivazo.tt.imservice.manager.ContactManager;
import com.taldatix.shixi.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.ReplacementServer;

/** Messages that others send while the user is logged in: the session list counts them, an open chat shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveTest extends ChatHost {
    private static final String HR = "腾讯HR李静";

    @Test
    public void aMessageArrivingWhileLoggedInRaisesTheUnreadCountAndShowsInTheOpenChat() throws Exception {
        ReplacementServer server = AppHost.server();
        Activity home = ChatHost.chatHome();
        ListView list = ChatHost.sessionList(home);
        assertEquals(List.of(HR, "1", "明天下午三点电话面试可以吗？"), ChatHost.rowTexts(list, HR).subList(0, 3));

        // someone who is no contact writes first: once looked up, the list still leaves the session out
        server.chatSend(10077, 10001, 1, "你好，我是新同学");
        assertTrue(AppHost.runUntil(() -> ContactManager.getInstance().findContact(10077) != null, 10000));
        server.chatSend(201, 10001, 1, "面试改到四点可以吗？");
        assertTrue(AppHost.runUntil(() -> List.of(HR, "2", "面试改到四点可以吗？")
                .equals(ChatHost.rowTexts(list, HR).subList(0, 3)), 10000));
        assertNull(ChatHost.rowTexts(list, "你好，我是新同学"));

        // a group member who is no contact is named as the chat server names him
        ChatHost.tapRow(list, "腾讯2027校园招聘宣讲会(武大)", false);
        Activity chat = ChatHost.next(home);
        server.chatSend(302, 1001, 2, "你们在线吗？");
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(chat).contains("你们在线吗？"), 10000));
        assertTrue(AppHost.visibleTexts(chat).contains("刘洋"));
    }
}
