/*
 * Checks SearchGroupActivity through ChatHost.search: how results are laid out and what a tap on
 * one starts. The result list mixes section headings with rows, so firstTexts gives a flat list
 * where each heading comes before its members. The more page shows list_view_id, whose last row is
 * a footer that loads the next page; the tests check that pages add no duplicate and that two
 * quick taps send one request. A tap on a friend starts the chat, a tap on a stranger a web
 * profile page, and a closed group refuses the join with a toast.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taldatix.shixi.chat_jobs.ChatHost.confirm;
import static com.taldatix.shixi.chat_jobs.ChatHost.firstTexts;
import static com.taldatix.shixi.chat_jobs.ChatHost.search;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.brivazo.tt.ui.activity.GroupDetailActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SearchGroupActivity;
import com.taldatix.shixi.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Searching contacts and groups (SearchGroupActivity and its "more" pages) and what a tap on a result opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends ChatHost {

    @Test
    public void groupsComeInSectionsAndTheMorePageListsTheRestWhereAClosedGroupRefuses() throws Exception {
        FragmentActivity activity = search("宣讲会");
        ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        List<String> rows = firstTexts(list);
        assertEquals(rows.toString(), "已加群", rows.get(0));
        assertEquals("腾讯2027校园招聘宣讲会(武大)", rows.get(1));
        // unjoined > 1 places the unjoined heading after the joined heading and at least one
        // joined group.
        int unjoined = rows.indexOf("未加群");
        assertTrue(rows.toString(), unjoined > 1);
        // With the heading at unjoined, three unjoined groups fill positions unjoined + 1 to + 3,
        // and the link to the rest comes at unjoined + 4.
        assertEquals(List.of("未加群", "查看更多群"), List.of(rows.get(unjoined), rows.get(unjoined + 4)));

        ChatHost.tapRow(list, "查看更多群", false);
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.list_view_id) != null, 3000));
        ListView more = (ListView) activity.findViewById(R.id.list_view_id);
        assertTrue(AppHost.visibleTexts(activity).contains("未加群"));
        List<String> groups = firstTexts(more);
        // The last entry is the footer, removed so only groups remain; a HashSet of the same size
        // means no group appears twice.
        assertEquals("点击加载更多", groups.remove(groups.size() - 1));
        assertTrue(groups.toString(), groups.containsAll(List.of("网易2027校园招聘宣讲会(华师)", "联合利华2027校园招聘宣讲会(浙大)")));
        assertEquals(groups.size(), new HashSet<>(groups).size());
        assertTrue(groups.size() > 3);
        // the next page (none left here) adds nothing twice
        AppHost.runUntil(() -> more.getChildCount() > 0, 2000);
        // The footer is the last child on screen; after the tap a never-true condition simply
        // waits 1000 for the reply.
        more.getChildAt(more.getChildCount() - 1).performClick();
        AppHost.runUntil(() -> false, 1000);
        List<String> after = firstTexts(more);
        assertEquals("没有更多了！", after.remove(after.size() - 1));
        // The footer text changes to say nothing is left while the groups stay equal, so the empty
        // page added no copies.
        assertEquals(groups, after);

        ChatHost.tapRow(more, "联合利华2027校园招聘宣讲会(浙大)", false);
        confirm(activity);
        // The refusal comes as a toast after the asynchronous join answer, so it is polled.
        assertTrue(AppHost.runUntil(() -> "你没有权限加入该群".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aFriendFoundOpensTheChatAndAStrangerTheProfilePage() throws Exception {
        FragmentActivity activity = search("腾讯HR李静");
        ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        assertEquals(List.of("已加联系人", "腾讯HR李静"), firstTexts(list));
        ChatHost.tapRow(list, "腾讯HR李静", false);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // 1_201 is the one-to-one session of contact 201.
        assertEquals("1_201", chat.getStringExtra(ChatLauncher.KEY_SESSION_KEY));

        FragmentActivity strangers = search("HR");
        ListView found = (ListView) strangers.findViewById(R.id.search_group_listview);
        assertEquals(List.of("未加联系人", "赵敏"), firstTexts(found));
        assertEquals("百度 HRBP", ChatHost.rowTexts(found, "赵敏").get(1));
        ChatHost.tapRow(found, "赵敏", false);
        Intent page = shadowOf(strangers).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The profile page gets its address in the targetUrl extra; the path and the id 203
        // identify the stranger.
        Uri url = Uri.parse(page.getStringExtra("targetUrl"));
        assertEquals("/chat/user-info", url.getPath());
        assertEquals("203", url.getQueryParameter("id"));
    }

    @Test
    public void twoQuickTapsOnLoadMoreAskForTheNextPageOnce() throws Exception {
        FragmentActivity activity = search("宣讲会");
        ChatHost.tapRow((ListView) activity.findViewById(R.id.search_group_listview), "查看更多群", false);
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.list_view_id) != null, 3000));
        ListView more = (ListView) activity.findViewById(R.id.list_view_id);
        assertTrue(AppHost.runUntil(() -> more.getChildCount() > 0, 2000));
        // The list is taken before the taps and read after settle, so it holds the requests they
        // caused.
        List<String> sent = AppHost.requestsFromNow();

        // Both clicks go to the same footer back to back with no settling in between, so the
        // second lands while the first request is still pending.
        View footer = more.getChildAt(more.getChildCount() - 1);
        footer.performClick();
        footer.performClick();
        AppHost.settle();
        // Only URLs containing chat/search are counted, so other requests made meanwhile do not
        // affect the count of 1.
        assertEquals(sent.toString(), 1, sent.stream().filter(url -> url.contains("chat/search")).count());
    }
}
