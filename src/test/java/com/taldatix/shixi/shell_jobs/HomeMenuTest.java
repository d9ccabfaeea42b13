/*
 * Checks HomeActivity's menu: entries reached by clicking views in its tabs and entries fired
 * through handleMenuClick with a bare code. Screens started for a result are answered with
 * receiveResult, and the result code decides which module home opens next. AppHost.front gives the
 * newest screen, and fragmentIn reads the fragment in R.id.container, which is polled because
 * fragments attach after the activity starts. The two web entries build a targetUrl ending in the
 * logged-in user's auth value.
 */
package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentManager;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.fragment.GroupChatFragment;
import com.taldatix.shixi.fragment.JobExpFragment;
import com.taldatix.shixi.fragment.MjfxFragment;
import com.taldatix.shixi.fragment.RecruitTabFragment;
import com.taldatix.shixi.fragment.TalkTabFragment;
import com.taldatix.shixi.fragment.search.CitySearchFragment;
import com.taldatix.shixi.fragment.search.KeywordSearchFragment;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.fragment.search.XjhSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


/** The home menu entries (HomeActivity.handleMenuClick) and the results that lead to them: each opens its module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest extends Shell {

    @Test
    public void menuResultsOpenTheirModules() throws Exception {
        HomeActivity home = home().get();
        // Pending start-up work is drained first so it cannot interleave with the clicks below.
        Shell.drain(home);
        // 我的收藏 returning 1 -> campus talks (code 3); search from 机会 returning 110 -> internships by city (code 2).
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The profile tab's views are inflated after the tab switch, so the test waits for the
        // collection entry before clicking it.
        AppHost.runUntil(() -> home.findViewById(R.id.action_collection_id) != null, 3000);
        home.findViewById(R.id.action_collection_id).performClick();
        // The collection screen is started for a result, so it is read from the for-result queue
        // rather than from getNextStartedActivity.
        Intent collection = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(OtherDetailActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1, collection.getIntExtra("ACTIONCEODE", -1));
        // receiveResult matches this intent to its request code, so it must be the intent that was
        // actually started.
        shadowOf(home).receiveResult(collection, 1, null);
        Activity talks = AppHost.front(home);
        // The container fragment attaches after the screen starts, hence the wait.
        assertTrue(AppHost.runUntil(() -> fragmentIn(talks) instanceof XjhSearchFragment, 3000));

        // 我的邀约 returning 130 (its 去看看 button) -> the 发现 tab.
        home.findViewById(R.id.action_resume_invitation).performClick();
        Intent invitations = shadowOf(home).getNextStartedActivityForResult().intent;
        // Result 130 starts no screen; home only switches its tab, checked as index 1 below.
        shadowOf(home).receiveResult(invitations, 130, null);
        assertEquals(1, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());

        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Tab 0's search box appears only after its fragment view exists.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.text_content_search) != null, 3000));
        home.findViewById(R.id.text_content_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(KeywordSearchActivity.class.getName(), search.getComponent().getClassName());
        // Result 110 from the search screen makes home start ModuleDetailActivity hosting the city
        // search.
        shadowOf(home).receiveResult(search, 110, null);
        Activity city = AppHost.front(home);
        assertTrue(city instanceof ModuleDetailActivity);
        assertTrue(AppHost.runUntil(() -> fragmentIn(city) instanceof CitySearchFragment, 3000));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        HomeActivity home = home().get();
        Shell.drain(home);
        // Pairs of menu code and expected fragment class; codes 12 and 2 both lead to
        // RecruitTabFragment, and 8 and 10 both lead to GroupChatFragment.
        Object[][] entries = {
                {12, RecruitTabFragment.class}, {2, RecruitTabFragment.class}, {4, MjfxFragment.class}, {5, KeywordSearchFragment.class},
                {8, GroupChatFragment.class}, {9, TalkTabFragment.class}, {10, GroupChatFragment.class},
                {11, JobExpFragment.class}};
        for (Object[] entry : entries) {
            // A null view is passed, since only the code is needed to pick the screen.
            home.handleMenuClick(null, (Integer) entry[0]);
            Activity screen = AppHost.front(home);
            assertTrue(AppHost.runUntil(() -> ((Class<?>) entry[1]).isInstance(fragmentIn(screen)), 3000));
        }
        // The auth value is read from the current user so the expected URLs follow whoever the
        // test environment logged in.
        String auth = LoginManager.getInstance().getUser().getAuth();
        // Code 6 uses a plain start, not a start for result, so getNextStartedActivity finds it.
        home.handleMenuClick(null, 6);
        assertEquals("https://m.jobsite.example/bgt?client=android&auth=" + auth,
                shadowOf(home).getNextStartedActivity().getStringExtra("targetUrl"));
        home.handleMenuClick(null, 7);
        Intent test = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("https://m.jobsite.example/zycp?client=android&auth=" + auth, test.getStringExtra("targetUrl"));
    }

    /**
     * Returns null if the container holds no fragment; the cast throws for an activity that is not
     * a FragmentActivity.
     */
    static Object fragmentIn(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        return fm.findFragmentById(R.id.container);
    }

}
