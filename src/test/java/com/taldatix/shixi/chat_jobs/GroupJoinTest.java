/*
 * Searches for a group the user has not joined, confirms the join and follows the app into the
 * group's chat and detail screens. The search list puts each section heading before its rows. The
 * member count goes from 2 before the join to 3 on the detail screen after it, which shows the
 * server added one member.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taldatix.shixi.chat_jobs.ChatHost.confirm;
import static com.taldatix.shixi.chat_jobs.ChatHost.firstTexts;
import static com.taldatix.shixi.chat_jobs.ChatHost.search;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.brivazo.tt.ui.activity.GroupDetailActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Joining a group from the search results; the server keeps the member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJoinTest extends ChatHost {

    @Test
    public void joiningAGroupOpensItsChatAndTheServerAddsTheMember() throws Exception {
        FragmentActivity activity = search("百度");
        ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        assertEquals(List.of("未加联系人", "赵敏", "未加群", "百度2027校园招聘宣讲会(中大)"), firstTexts(list));
        assertEquals("2人", ChatHost.rowTexts(list, "百度2027校园招聘宣讲会(中大)").get(1));

        // false makes this a plain tap; the long press used to remove a session passes true.
        ChatHost.tapRow(list, "百度2027校园招聘宣讲会(中大)", false);
        confirm(activity);
        // The search screen finishes once the join goes through, and the activity it started must
        // be the chat for group session 2_1006.
        assertTrue(AppHost.runUntil(activity::isFinishing, 5000));
        Activity chat = ChatHost.next(activity);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("2_1006", chat.getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY));
        assertEquals("百度2027校园招聘宣讲会(中大)", ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString());

        // read back from the server: the group now counts the user
        chat.findViewById(R.id.chat_detail_text).performClick();
        Activity detail = ChatHost.next(chat);
        assertTrue(detail instanceof GroupDetailActivity);
        // The count is polled because the detail screen loads the group from the server after it
        // opens.
        assertTrue(AppHost.runUntil(() -> "3人".equals(
                ((TextView) detail.findViewById(R.id.group_member_text_id)).getText().toString()), 5000));
    }
}
