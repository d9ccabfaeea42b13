/*
 * Checks the internship list that ModuleDetailActivity shows for code 2 against the server's own
 * replies. Each test waits for the first page, then acts as a user would: it picks filter menu
 * options, a category, a city on CitySelectActivity, or scrolls and pulls. It builds the rows it
 * expects by sending the matching query to the same server through Lists.server. A test fails if a
 * stale unfiltered title stays on screen. JobFilterCache is one shared instance, so host resets it
 * before every test.
 */
package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.CitySelectActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.tools.cache.JobFilterCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The internship list (ModuleDetail 2, as the home tab opens it): its filters reach the request, city pick, paging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class InternshipListTest extends Lists {

    @Before
    public void host() {
        // The filter cache is a singleton shared by the methods of this class: start each from no filter.
        JobFilterCache f = JobFilterCache.getInstance();
        f.setType(null);
        f.setWorkDays(null);
        f.setSalary(null);
        f.setEducation(null);
        f.setCanRegular(null);
        // The city starts at 全国 rather than null; the city test taps a view with that exact text
        // to open the picker.
        f.setCity("全国");
    }

    /**
     * Gives at most the first four titles of the server's reply. A reply of ten rows gives four,
     * and a reply of two gives both. That is why the city test can assert a size of exactly 2.
     */
    private static List<String> titles(String query) throws Exception {
        List<String> t = Lists.field(Lists.server("sx/list", query), "title");
        return t.subList(0, Math.min(4, t.size()));
    }

    @Test
    public void filterOptionsNarrowTheRowsToWhatTheServerGivesForThem() throws Exception {
        // With the flag false, no "flag" extra is added to the start intent.
        ModuleDetailActivity screen = Lists.module(2, false);
        // The first page has to load before any filter is picked, or a late first-page reply could
        // be the one the later checks see.
        assertTrue(Lists.waitFor(screen, titles("page=1")));

        // Opens the filter drop-down; tapMenu then searches only inside the drop-down frame, so a
        // same-named label elsewhere is not hit.
        Lists.tap(screen, "筛选条件");
        Lists.tapMenu(screen, "4天/周");
        Lists.tapMenu(screen, "硕士");
        Lists.tapMenu(screen, "确定");

        // These query values are the server-side form the test expects the 4天/周 and 硕士 picks to
        // send.
        List<String> want = titles("page=1&days_a_week=4&education=3");
        // Titles on the unfiltered first page that the filtered reply lacks; any of them still on
        // screen fails the wait.
        List<String> gone = Lists.others("sx/list", "page=1&days_a_week=4&education=3", "page=1", "title");
        assertTrue("rows for 4 days + master: " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, gone));
    }

    @Test
    public void categoryPickShowsThatCategoryOnly() throws Exception {
        ModuleDetailActivity screen = Lists.module(2, false);
        assertTrue(Lists.waitFor(screen, titles("page=1")));

        Lists.tap(screen, "职位类别");
        Lists.tapMenu(screen, "设计");
        Lists.tapMenu(screen, "UI设计");

        List<String> want = titles("page=1&category=ui");
        // Exactly three UI rows, so titles did not cut the list and every UI row must show.
        assertEquals(3, want.size());
        assertTrue("ui rows " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, List.of("Java实习生")));
    }

    @Test
    public void cityPickedOnCitySelectReloadsTheListForThatCity() throws Exception {
        ModuleDetailActivity screen = Lists.module(2, false);
        assertTrue(Lists.waitFor(screen, titles("page=1")));

        Lists.tap(screen, "全国");
        // Peeks at the started intent without consuming it, so the same intent can later match the
        // result.
        Intent pick = Lists.nextIntent(screen);
        assertEquals(CitySelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity cities = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
        // Waits until the city list has loaded, with the cities in this order.
        assertTrue(AppHost.runUntil(() -> Lists.showsInOrder(cities, List.of("全国", "武汉", "北京", "上海")), 8000));
        Lists.tap(cities, "南京");
        // Picking a city must finish the picker, which sets the result read below.
        assertTrue(cities.isFinishing());
        ShadowActivity shadow = shadowOf(cities);
        // Robolectric does not route a result back by itself; this delivers the picker's result
        // code and intent to the list screen.
        shadowOf(screen).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());

        List<String> want = titles("page=1&city=%E5%8D%97%E4%BA%AC");
        // The server has exactly two rows for this city query.
        assertEquals(2, want.size());
        assertTrue("nanjing rows " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, List.of("北京", "武汉")));
        // The picked city's name must also appear on screen.
        assertTrue(Lists.seen(screen).contains("南京"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        ModuleDetailActivity screen = Lists.module(2, false);
        assertTrue(Lists.waitFor(screen, titles("page=1")));
        RecyclerView list = Lists.recycler(screen);
        // Row count after page one, the baseline for both paging checks.
        int firstPage = list.getAdapter().getItemCount();

        List<JSONObject> page2 = Lists.server("sx/list", "page=2");
        // Each poll scrolls 5000 px further down until the adapter holds both pages. For example,
        // 10 + 10 rows means at least 20.
        assertTrue(AppHost.runUntil(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() >= firstPage + page2.size();
        }, 8000));
        String last = page2.get(page2.size() - 1).getString("title");
        // Scrolls to the last row so it is bound and its title can be seen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue("last row " + last, AppHost.runUntil(() -> Lists.seen(screen).contains(last), 4000));

        // A pull on the list: the swipe layout reports a refresh to its listener.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The refresh listener is read through reflection and called directly, which stands in for
        // a finger pull.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh must drop page two, leaving the first-page count, and must stop the spinner.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == firstPage && !swipe.isRefreshing(), 8000));
        // The list sits at the bottom after paging; scrolling back up is needed for the first
        // titles to be visible.
        list.scrollToPosition(0);
        assertTrue(Lists.waitFor(screen, titles("page=1")));
    }
}
