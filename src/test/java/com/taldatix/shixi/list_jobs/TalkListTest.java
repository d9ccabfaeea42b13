/*
 * Checks the campus-talk list against the list server: each test opens the list, waits for the
 * first companies that the server itself returns for a given query, then changes a filter or
 * favourite and waits for the matching rows. The expected rows always come from querying
 * "xjh/list" with the query the screen should now send, so the tests follow whatever data the
 * server holds. The CampusTalkCache singleton keeps filter state between tests, so it is reset
 * before each one. The last test reaches the same list from the home menu instead of the module
 * screen.
 */
package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.tools.cache.CampusTalkCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The campus-talk list (ModuleDetail 3 from the discovery page; ModuleDetail 5 from the home menu): school, time, favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class TalkListTest extends Lists {

    /**
     * Runs before every test so that no test sees a school, time or keyword filter left behind by
     * another.
     */
    @Before
    public void host() {
        // The filter cache is a singleton shared by the methods of this class: start each from no filter.
        CampusTalkCache c = CampusTalkCache.getInstance();
        // "after" is the default time kind, matching the kind=after query that every test expects
        // on first open.
        c.setKind("after");
        c.setItems(new java.util.ArrayList<>());
        c.keyword = null;
    }

    /**
     * Gives the companies that head the server's reply to the query, at most three. For example, a
     * reply with ten rows gives its first three names, and a reply with two rows gives both.
     */
    private static List<String> names(String query) throws Exception {
        List<String> t = Lists.field(Lists.server("xjh/list", query), "company");
        return t.subList(0, Math.min(3, t.size()));
    }

    @Test
    public void schoolPickShowsThatSchoolsTalksOnly() throws Exception {
        // Opens module 3 (the discovery-page entry) and waits until the unfiltered list shows.
        Activity screen = Lists.module(3, true);
        assertTrue(Lists.waitFor(screen, names("page=1&zone=wh&kind=after")));

        // Opens the host-school filter, picks 武汉大学 and confirms.
        Lists.tap(screen, "举办学校");
        Lists.tapMenu(screen, "武汉大学");
        Lists.tapMenu(screen, "确定");

        List<String> want = names("page=1&zone=wh&kind=after&univ_id=1");
        // "gone" holds the companies the screen must stop showing once the school filter applies;
        // it is built from the same two queries as the unfiltered and filtered lists.
        List<String> gone = Lists.others("xjh/list", "page=1&zone=wh&kind=after&univ_id=1", "page=1&zone=wh&kind=after", "company");
        // The wait below would prove nothing if there were nothing to find or nothing to hide, so
        // both lists must be non-empty.
        assertFalse(want.isEmpty() || gone.isEmpty());
        assertTrue("武大 talks " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, gone));
        // The chosen school must also show as the filter's label.
        assertTrue(Lists.seen(screen).contains("武汉大学"));
    }

    @Test
    public void pastTimeShowsTalksAlreadyHeld() throws Exception {
        Activity screen = Lists.module(3, true);
        assertTrue(Lists.waitFor(screen, names("page=1&zone=wh&kind=after")));

        // Switching the talk-time filter to 过去 (past) should make the screen ask for kind=before.
        Lists.tap(screen, "宣讲时间");
        Lists.tapMenu(screen, "过去");

        List<String> want = names("page=1&zone=wh&kind=before");
        // Every company from the upcoming list must vanish, so the past list replaces it
        // completely rather than adding to it.
        List<String> gone = Lists.field(Lists.server("xjh/list", "page=1&zone=wh&kind=after"), "company");
        assertTrue("past talks " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, gone));
        assertTrue(Lists.seen(screen).contains("过去"));
    }

    @Test
    public void favouriteButtonSavesATalkAndMyFavouritesShowsOnlyIt() throws Exception {
        // Favourites need a logged-in user.
        Lists.login();
        Activity screen = Lists.module(3, true);
        // The server list must hold at least two rows, or subList and get(1) throw.
        List<String> all = Lists.field(Lists.server("xjh/list", "page=1&zone=wh&kind=after"), "company");
        assertTrue(Lists.waitFor(screen, all.subList(0, 2)));

        // Only the second row is favourited, so the first row becomes the control that must not
        // show under my favourites.
        Lists.row(screen, all.get(1)).findViewById(com.taldatix.shixi.R.id.favorite_btn_id).performClick();
        // The toast 收藏成功 means the favourite was saved; the test waits for it before switching
        // tabs.
        assertTrue(AppHost.runUntil(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
        Lists.tap(screen, "我的收藏");

        // The favourites view must show its 退出收藏 control and the saved company, and must not show
        // the unsaved one.
        assertTrue("favourites " + Lists.seen(screen),
                Lists.waitFor(screen, List.of("退出收藏", all.get(1)), List.of(all.get(0))));
    }

    @Test
    public void homeMenuOpensTheTalkTabsWithTheTalkList() throws Exception {
        // Starts the home screen directly with the isSkip extra set.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        i.putExtra("isSkip", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        // Taps home-menu entry 9, which, as the test name says, leads to the talk tabs.
        home.handleMenuClick(null, 9);
        // The started intent must target ModuleDetailActivity; AppHost.front then gives the
        // activity in front, which is the tab screen.
        Intent open = Lists.nextIntent(home);
        assertEquals(ModuleDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity tabs = AppHost.front(home);
        // Both tabs, 宣讲会 and 云宣讲, must show in that order.
        assertTrue(AppHost.runUntil(() -> Lists.showsInOrder(tabs, List.of("宣讲会", "云宣讲")), 4000));

        Lists.tap(tabs, "宣讲会");
        // The page that holds the host-school filter must list the server's first companies; the
        // empty list means nothing has to be absent.
        assertTrue("talks " + Lists.page(tabs, "举办学校"),
                Lists.pageShows(tabs, "举办学校", names("page=1&zone=wh&kind=after"), List.of()));
    }
}
