/*
 * Opens the invitation page of OtherDetailActivity by action code 8 and waits until the server's
 * invitation text shows. It then finds the invitation's row through the adapter and taps it. The
 * tap must open the invitation as a view intent on a web address.
 */
package com.taldatix.shixi.chat_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** 我的邀约 (OtherDetail code 8): the resume invitations of the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationTest extends ChatHost {
    private static final String INVITE = "您好，腾讯通过简历筛选邀请您参加后台开发实习生面试。";

    private static FragmentActivity invitations() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherDetailActivity.class);
        intent.putExtra("ACTIONCEODE", 8);
        return Robolectric.buildActivity(OtherDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theInvitationIsShownAndATapOpensItsPage() throws Exception {
        FragmentActivity activity = invitations();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(activity).contains(INVITE), 5000));
        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("腾讯"));

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
        int row = -1;
        // Each row's view is built from the adapter rather than taken from the list's children, so
        // the search also covers rows off screen; the row < 0 test stops the loop at the first
        // match.
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
            if (ChatHost.rowTexts(list.getAdapter().getView(i, null, list)).contains(INVITE)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // performItemClick takes the child view on screen, whose index is the adapter position
        // minus the first visible position; the position also serves as the id.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The tap hands the invitation to a view intent on its address instead of starting one of
        // the app's activities.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://m.internship.example/invitation/1", page.getDataString());
    }
}
