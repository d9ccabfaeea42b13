/*
 * Checks the group detail screens against the server's group data. ChatActivity and
 * GroupDetailActivity are built straight from intents, with session keys of the form type,
 * underscore, id, where type 2 marks a group. Before a test reads server-filled fields it waits
 * until the company field is non-empty, since the group loads after setup. The alert test reopens
 * the detail screen to see that the switch state is kept. The bulletin test follows the detail
 * screen into BulletinActivity. The quit test hands the detail's result back to the chat through
 * its shadow and then reads the member count again.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.brivazo.tt.ui.activity.GroupDetailActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.BulletinActivity;
import com.taldatix.shixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Group details from the chat screen: info and linked campus talk, alert switch, bulletins, quitting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDetailTest extends ChatHost {

    /**
     * Builds and sets up a chat for the given session key, passed under the chat launcher's key
     * extra.
     */
    private static Activity chat(String sessionKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatLauncher.KEY_SESSION_KEY, sessionKey);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Opens group details by the int extra key_peerid, the same extra the chat puts in the intent
     * it starts, as the first test checks.
     */
    private static Activity groupDetail(int groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("key_peerid", groupId);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    /**
     * Throws if the id is missing or not a TextView, so a wrong layout fails at once rather than
     * comparing with null.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheServerGroupAndItsCampusTalk() throws Exception {
        Activity chat = chat("2_1001");
        chat.findViewById(R.id.chat_detail_text).performClick();
        Activity detail = ChatHost.next(chat);
        assertTrue(detail instanceof GroupDetailActivity);
        // The default of -1 makes a missing extra fail the comparison instead of passing as 0.
        assertEquals(1001, detail.getIntent().getIntExtra("key_peerid", -1));

        // The company comes from the group's linked campus talk; no field is read until it is
        // non-empty, so none is compared while still blank.
        assertTrue(AppHost.runUntil(() -> !text(detail, R.id.company_text_id).isEmpty(), 5000));
        assertEquals("腾讯2027校园招聘宣讲会(武大)", text(detail, R.id.group_name_text_id));
        assertEquals("1001", text(detail, R.id.group_id_text_id));
        // The member count is shown with the counter character after it; this group has 4 members
        // on the server.
        assertEquals("4人", text(detail, R.id.group_member_text_id));
        assertEquals("腾讯2027校园招聘宣讲会", text(detail, R.id.company_text_id));
        assertEquals("武汉大学", text(detail, R.id.university_text_id));
        assertEquals("学生活动中心报告厅", text(detail, R.id.address_text_id));
    }

    @Test
    public void theAlertSwitchIsKeptForTheGroup() throws Exception {
        Activity detail = groupDetail(1001);
        CompoundButton alert = (CompoundButton) detail.findViewById(R.id.switch_btn_id);
        // The switch is read only after the group loads, so the state captured below is the loaded
        // one; the wait's result is not asserted.
        AppHost.runUntil(() -> !text(detail, R.id.company_text_id).isEmpty(), 3000);
        // The test works from whatever state the switch starts in, so it holds whether alerts
        // begin on or off.
        boolean before = alert.isChecked();
        alert.performClick();
        assertEquals(!before, alert.isChecked());

        // A fresh activity must show the toggled state, which shows that the choice was stored
        // beyond the first screen.
        Activity again = groupDetail(1001);
        AppHost.runUntil(() -> !text(again, R.id.company_text_id).isEmpty(), 3000);
        CompoundButton kept = (CompoundButton) again.findViewById(R.id.switch_btn_id);
        assertEquals(!before, kept.isChecked());
        // Toggling back and checking a third fresh screen returns the group to its starting state.
        kept.performClick();
        assertEquals(before, ((CompoundButton) groupDetail(1001).findViewById(R.id.switch_btn_id)).isChecked());
    }

    @Test
    public void bulletinsAreListedAndOneOpens() throws Exception {
        Activity detail = groupDetail(1001);
        detail.findViewById(R.id.group_bulletin_layout_id).performClick();
        // The started intent is read from the application's shadow and then used to build the real
        // BulletinActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BulletinActivity.class.getName(), started.getComponent().getClassName());
        Activity bulletins = Robolectric.buildActivity(BulletinActivity.class, started).setup().get();

        // Two child views mean both bulletins are bound before any text is read.
        assertTrue(AppHost.runUntil(() -> {
            RecyclerView list = (RecyclerView) bulletins.findViewById(R.id.list_id);
            return list != null && list.getChildCount() == 2;
        }, 5000));
        List<String> texts = AppHost.visibleTexts(bulletins);
        assertTrue(texts.toString(), texts.containsAll(List.of("网申提醒", "宣讲会时间地点", "网申通道将于本月底关闭，请尽快投递。")));
        // The first bulletin title must be listed above the second, so the check covers order, not
        // only presence.
        assertTrue(texts.indexOf("网申提醒") < texts.indexOf("宣讲会时间地点"));

        RecyclerView list = (RecyclerView) bulletins.findViewById(R.id.list_id);
        // The tapped second row must show its body in alert_text_id with a non-empty time beside
        // it.
        list.getChildAt(1).performClick();
        assertTrue(AppHost.runUntil(() -> bulletins.findViewById(R.id.alert_text_id) != null
                && bulletins.findViewById(R.id.alert_text_id).isShown(), 3000));
        assertEquals("宣讲会在学生活动中心报告厅举行，请提前十分钟入场。", text(bulletins, R.id.alert_text_id));
        assertFalse(text(bulletins, R.id.bulletin_time_id).isEmpty());
    }

    @Test
    public void quittingTheGroupClosesItsChatAndTheServerDropsTheMember() throws Exception {
        Activity chat = chat("2_104");
        chat.findViewById(R.id.chat_detail_text).performClick();
        // peek keeps the intent the chat started, so the detail's result can later be delivered
        // against that request; next builds the detail activity.
        Intent detailIntent = ChatHost.peek(chat);
        FragmentActivity detail = (FragmentActivity) ChatHost.next(chat);
        // Waiting for 4 members both confirms the group is loaded before quitting and gives the
        // starting count for the 3 checked at the end.
        assertTrue(AppHost.runUntil(() -> "4人".equals(text(detail, R.id.group_member_text_id)), 5000));

        detail.findViewById(R.id.quit_group_action_id).performClick();
        // The confirm is a support DialogFragment under the tag alert; its sure button carries out
        // the quit.
        AppHost.runUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("alert") != null, 2000);
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("alert");
        confirm.getDialog().findViewById(R.id.sure_btn_id).performClick();
        assertTrue(AppHost.runUntil(detail::isFinishing, 5000));
        // A quit ends with RESULT_OK and quitaction set to 1; the default of 0 would mean the
        // extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, result.getIntExtra("quitaction", 0));

        // Robolectric does not deliver the result by itself, so the test passes it to the chat,
        // which must then finish.
        shadowOf(chat).receiveResult(detailIntent, Activity.RESULT_OK, result);
        assertTrue(chat.isFinishing());

        // read back from the server: the group has one member less
        Activity again = groupDetail(104);
        // A new detail screen loads the group again, so 3 members shows that the server dropped
        // the user, not just the local state.
        assertTrue(AppHost.runUntil(() -> "3人".equals(text(again, R.id.group_member_text_id)), 5000));
    }
}
