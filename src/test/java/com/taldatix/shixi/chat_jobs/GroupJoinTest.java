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
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.R;
import com.taldatix.shixi.SearchGroupActivity;
import com.taldatix.shixi.WebPageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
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

/** Joining a group: from the search results and from a campus talk's chat button; the server keeps the member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJoinTest {

    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    @Before
    public void loggedIn() throws Exception {
        AppHost.registerImService();
        ChatHost.loginDemo();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity groupDetail(int groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("key_peerid", groupId);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    @Test
    public void joiningAGroupOpensItsChatAndTheServerAddsTheMember() throws Exception {
        FragmentActivity activity = search("百度");
        ListView list = (ListView) activity.findViewById(R.id.search_group_listview);
        assertEquals(List.of("未加联系人", "赵敏", "未加群", "百度2027校园招聘宣讲会(中大)"), firstTexts(list));
        assertEquals("2人", ChatHost.rowTexts(list, "百度2027校园招聘宣讲会(中大)").get(1));

        ChatHost.tapRow(list, "百度2027校园招聘宣讲会(中大)", false);
        confirm(activity);
        assertTrue(AppHost.runUntil(activity::isFinishing, 5000));
        Activity chat = ChatHost.next(activity);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("2_1006", chat.getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY));
        assertEquals("百度2027校园招聘宣讲会(中大)", ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString());

        // read back from the server: the group now counts the user
        chat.findViewById(R.id.chat_detail_text).performClick();
        Activity detail = ChatHost.next(chat);
        assertTrue(detail instanceof GroupDetailActivity);
        assertTrue(AppHost.runUntil(() -> "3人".equals(
                ((TextView) detail.findViewById(R.id.group_member_text_id)).getText().toString()), 5000));
    }

    @Test
    public void theChatButtonOfACampusTalkJoinsItsGroupAndOpensTheChat() throws Exception {
        XJHItem talk = new XJHItem("");
        talk.setArticleId("20016");
        ItemCache.getInstance().setItem(talk);
        Activity detail = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class)).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(detail).contains("德勤2027校园招聘宣讲会"), 5000));
        assertTrue(AppHost.runUntil(() -> detail.findViewById(R.id.bottom_menu_chat_id) != null
                && detail.findViewById(R.id.bottom_menu_chat_id).isShown(), 3000));

        detail.findViewById(R.id.bottom_menu_chat_id).performClick();
        assertTrue(AppHost.runUntil(detail::isFinishing, 5000));
        Activity chat = ChatHost.next(detail, ChatActivity.class);
        assertEquals("2_1016", chat.getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY));
        assertEquals("德勤2027校园招聘宣讲会(华工)", text(chat, R.id.chat_title_text));

        // read back from the server: the group counts the user now
        Activity group = groupDetail(1016);
        assertTrue(AppHost.runUntil(() -> "2人".equals(text(group, R.id.group_member_text_id)), 5000));
    }
}
