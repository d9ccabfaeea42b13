/*
 * Checks joining a campus talk's chat group against the server's own record. group() sends the
 * app's GroupRequest and waits for the reply, so membership is read both before and after the tap.
 * openTalk puts an XJHItem in ItemCache and waits for the talk's title before any button is
 * pressed. The join test first asserts that member "10001" is absent, so leftover membership fails
 * it early instead of letting it pass.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.request.group.GroupRequest;
import com.taldatix.shixi.tools.ItemCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Joining a campus talk's chat group from its detail: getgroup, then ChangeMembers, then the group's chat opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventChatGroupTest extends Detail {

    @Before
    public void host() throws Exception {
        // @Before logs in before every test, so each one starts with a session.
        Detail.login();
    }

    private static Activity openTalk(String id) throws Exception {
        XJHItem item = new XJHItem("");
        item.setArticleId(id);
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        // Both talks used here have a title containing this text; waiting for it means the buttons
        // are pressed only after the detail has loaded.
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "2027校园招聘宣讲会"), 8000));
        return detail;
    }

    /** The group as the server now has it, read with the app's own group request. */
    private static GroupEntity group(int id) throws Exception {
        // A one-element array lets the anonymous callback store the reply, since it can only
        // capture effectively final locals; the slot stays null until onSuccess runs.
        final JSONObject[] reply = new JSONObject[1];
        GroupRequest.Builder builder = new GroupRequest.Builder();
        builder.setInfoId(id);
        builder.setCallback(new GroupRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                reply[0] = data;
            }

            // An error leaves the slot null, so a failed request shows up as the runUntil
            // assertion failing after 8000 ms.
            @Override
            public void onError(String message) {
            }
        });
        builder.build().send();
        assertTrue(AppHost.runUntil(() -> reply[0] != null, 8000));
        // getJSONObject throws JSONException when the reply has no "group" object.
        return new GroupEntity(reply[0].getJSONObject("group"));
    }

    @Test
    public void chatButtonJoinsTheTalksGroupAndOpensItsChat() throws Exception {
        assertFalse(group(1006).getMembers().contains("10001"));
        Activity detail = openTalk("20006");

        detail.findViewById(R.id.bottom_menu_chat_id).performClick();
        // The chat starts only after the join calls have answered, so the test waits for a queued
        // intent instead of reading it at once.
        assertTrue("chat opened", AppHost.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 8000));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        assertTrue("member on the server", group(1006).getMembers().contains("10001"));
    }

    @Test
    public void aClosedGroupRefusesTheJoin() throws Exception {
        Activity detail = openTalk("20036");
        detail.findViewById(R.id.bottom_menu_chat_id).performClick();
        assertTrue(AppHost.runUntil(() -> "你没有权限加入该群".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // A refused join must start no screen, keep the detail open, and leave group 1036's member
        // list without the user.
        assertEquals(null, shadowOf(detail).peekNextStartedActivity());
        assertFalse(detail.isFinishing());
        assertFalse(group(1036).getMembers().contains("10001"));
    }
}
