/*
 * Checks the campus recruitment screen that ModuleDetail 1 shows in mode 2, and the brand and
 * internship pages of its pager. Most tests start from recruit, which waits for the server's first
 * companies, then pick a trade, a city, a brand industry or internship tags. They compare the
 * shown companies, brand names or titles with the xyzp/list, xyzp/brand-list or sx/list reply for
 * the matching query. Other tests reach into BaseListFragment through reflection to check how a
 * refresh and load-more interleave, rebind a row with a changed record, or open the screen from
 * HomeActivity and from the brand menu. Before every test, host clears the trade, brand, tag and
 * keyword singletons.
 */
package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.BrandIndustrySelectionItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.fragment.BaseListFragment;
import com.taldatix.shixi.fragment.XYZPContentListFragment;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.cache.BrandIndustryCache;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.cache.JobTagCache;
import com.taldatix.shixi.tools.cache.TradeCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Campus recruitment (ModuleDetail 1, mode 2) with trade and city filters, and its 500强 brand page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class RecruitListTest extends Lists {

    /**
     * Every field that a pick can set is reset, including both city lists, since the recruit page
     * and the internship page keep their picks in separate caches.
     */
    @Before
    public void host() {
        // The filter caches are singletons shared by the methods of this class: start each from no filter.
        TradeCache t = TradeCache.getDefault();
        t.trade = null;
        t.highlightId = null;
        t.tradeText = null;
        t.cityText = null;
        t.cities = new java.util.ArrayList<>();
        t.kind2 = null;
        // An empty id with the 全部 label is what this setup uses as the unfiltered brand industry.
        BrandIndustryCache.getInstance().setSelection(new BrandIndustrySelectionItem("", "全部"));
        JobTagCache j = JobTagCache.getInstance();
        j.tags = new java.util.ArrayList<>();
        j.tagText = null;
        j.cities = new java.util.ArrayList<>();
        j.cityText = null;
        // The HomeActivity test leaves an internship keyword pending; clearing it keeps it from
        // filtering later tests.
        JobFilterCache.getInstance().keyword = null;
    }

    /**
     * The screen opens with mode 2 and the flag extra, then waits for the first page before it is
     * returned, so a test's taps never race the initial load.
     */
    private static Activity recruit() throws Exception {
        // As HomeActivity's menu 2 opens it.
        AppPreferences.getInstance().setMode(2);
        Activity screen = Lists.module(1, true);
        // The failure message lists everything on screen, to show what loaded instead.
        assertTrue("recruit rows " + Lists.seen(screen), Lists.waitFor(screen, top("xyzp/list", "page=1")));
        return screen;
    }

    /**
     * Recruitment rows are matched by company, using at most the first four.
     */
    private static List<String> top(String path, String query) throws Exception {
        List<String> t = Lists.field(Lists.server(path, query), "company");
        return t.subList(0, Math.min(4, t.size()));
    }

    @Test
    public void tradePickShowsThatTradesRecruitmentOnly() throws Exception {
        Activity screen = recruit();
        Lists.tap(screen, "职位类别");
        Lists.tapMenu(screen, "金融");

        // The test expects the 金融 trade pick to send trade=2.
        List<String> want = top("xyzp/list", "page=1&trade=2");
        List<String> gone = Lists.others("xyzp/list", "page=1&trade=2", "page=1", "company");
        assertTrue("金融 " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, gone));
    }

    @Test
    public void cityPickShowsRecruitmentInThatCityOnly() throws Exception {
        Activity screen = recruit();
        Lists.tap(screen, "涉及城市");
        Lists.tapMenu(screen, "武汉");
        // City picks only apply after 确定 is tapped.
        Lists.tapMenu(screen, "确定");

        String query = "page=1&city=%E6%AD%A6%E6%B1%89";
        List<String> want = top("xyzp/list", query);
        List<String> gone = Lists.others("xyzp/list", query, "page=1", "company");
        // If every company also had a row in this city, the absence check would be empty.
        assertFalse(gone.isEmpty());
        assertTrue("武汉 " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want, gone));
    }

    @Test
    public void loadMoreTappedDuringAPullRefreshStillAsksForTheSecondPageAfterIt() throws Exception {
        Activity screen = recruit();
        // Searches the top-level fragments and one level of their child fragments for the list
        // fragment; get throws if none is found.
        Fragment list = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> java.util.stream.Stream.concat(java.util.stream.Stream.of(f), f.getChildFragmentManager().getFragments().stream()))
                .filter(f -> f instanceof XYZPContentListFragment).findFirst().get();
        // refreshData and footer are private to BaseListFragment, so they are reached through
        // reflection.
        Method refresh = BaseListFragment.class.getDeclaredMethod("refreshData");
        refresh.setAccessible(true);
        Field footer = BaseListFragment.class.getDeclaredField("footer");
        footer.setAccessible(true);
        // The returned list keeps filling as requests go out, so it is read only after settling.
        List<String> sent = AppHost.requestsFromNow();

        // The refresh is started and the footer tapped straight after, while the refresh is still
        // unsettled.
        refresh.invoke(list);
        ((View) footer.get(list)).performClick();
        AppHost.settle();
        ((View) footer.get(list)).performClick();
        AppHost.settle();
        // Whatever came before, the last request sent must ask xyzp/list for page 2.
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.contains("xyzp/list") && last.contains("page=2"));
    }

    @Test
    public void rowReusedForARecordWithoutPositionNamesKeepsNoneOfTheLastOnes() throws Exception {
        Activity screen = recruit();
        // The first bound row, which is reused below the way recycling would reuse it.
        View row = Lists.recycler(screen).getChildAt(0);
        ViewGroup chips = (ViewGroup) row.findViewById(R.id.end_title_text_id);
        // The row must hold chips from its own record, or the zero below would show no change.
        assertTrue(chips.getChildCount() > 0);
        JSONObject record = Lists.server("xyzp/list", "page=1").get(1);
        record.remove("positionNames");
        // Binding a record without positionNames to the same row must clear the old chips, not
        // keep them.
        new XYZPItem(record).bindView(row);
        assertEquals(0, chips.getChildCount());
    }

    @Test
    public void brandPageFiltersByIndustry() throws Exception {
        Activity screen = recruit();
        Lists.tap(screen, "500强网申");
        // The first four brand names; subList throws if the reply has fewer.
        List<String> brands = Lists.field(Lists.server("xyzp/brand-list", "page=1"), "brandName").subList(0, 4);
        // The page is found through its 行业 label and read whole, because under Robolectric the
        // switched-to page can sit outside the window.
        assertTrue(Lists.pageShows(screen, "行业", brands, List.of()));

        Lists.tap(screen, "行业");
        Lists.tapMenu(screen, "快消");
        // The industry value is percent-encoded UTF-8.
        String query = "page=1&industry=%E5%BF%AB%E6%B6%88";
        List<String> want = Lists.field(Lists.server("xyzp/brand-list", query), "brandName");
        List<String> gone = Lists.others("xyzp/brand-list", query, "page=1", "brandName");
        // After the pick, the page is located through the 快消 text instead of 行业.
        assertTrue("快消 " + want + " seen " + Lists.page(screen, "快消"), Lists.pageShows(screen, "快消", want, gone));
    }

    @Test
    public void internshipPageTagAndCityPicksShowThoseInternshipsOnly() throws Exception {
        Activity screen = recruit();
        Lists.tap(screen, "实习招聘");
        List<String> all = Lists.field(Lists.server("sx/list", "page=1"), "title").subList(0, 3);
        // The internship page is found through its 文章标签 label.
        assertTrue("sx page " + Lists.page(screen, "文章标签"), Lists.pageShows(screen, "文章标签", all, List.of()));

        Lists.tap(screen, "文章标签");
        Lists.tapMenu(screen, "互联网");
        // The tag pick is confirmed before the city menu opens.
        Lists.tapMenu(screen, "确定");
        // The tap is scoped to the internship page, since the recruit page also has a 涉及城市 label.
        Lists.tap(Lists.pageView(screen, "文章标签"), "涉及城市");
        Lists.tapMenu(screen, "杭州");
        Lists.tapMenu(screen, "确定");

        // Both picks together, city and tag type, make up the query whose rows must show.
        String query = "page=1&city=%E6%9D%AD%E5%B7%9E&type=%E4%BA%92%E8%81%94%E7%BD%91";
        List<String> want = Lists.field(Lists.server("sx/list", query), "title");
        List<String> gone = Lists.others("sx/list", query, "page=1", "title");
        // Both lists must be non-empty, or the final wait proves nothing.
        assertFalse(want.isEmpty() || gone.isEmpty());
        assertTrue("互联网+杭州 " + want + " seen " + Lists.page(screen, "文章标签"), Lists.pageShows(screen, "文章标签", want, gone));
    }

    @Test
    public void recruitScreenOpensWhileAnInternshipKeywordIsPending() throws Exception {
        // HomeActivity is started with isSkip set to true.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("isSkip", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        // The type grid has loaded once 前端 shows.
        assertTrue(Lists.waitFor(home, List.of("前端")));
        // A tap on the type grid leaves 前端 as the internship keyword.
        Lists.tap(home, "前端");
        // Pops the activity that the grid tap started, so that Lists.next reaches the recruit
        // screen opened by the menu.
        org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        // Opens menu 2 the way a tap on it would.
        home.handleMenuClick(null, 2);
        Activity screen = Lists.next(home);
        assertTrue("recruit " + Lists.seen(screen), Lists.waitFor(screen, top("xyzp/list", "page=1")));
        // All three pager tabs must be there despite the pending keyword.
        assertTrue(Lists.seen(screen).containsAll(List.of("校园招聘", "500强网申", "实习招聘")));
    }

    @Test
    public void homeMenuOpensTheBrandPage() throws Exception {
        // HomeActivity's menu 12: mode 512, ModuleDetail 8.
        AppPreferences.getInstance().setMode(512);
        // The brand page opens directly as ModuleDetail 8 with the flag extra.
        Activity screen = Lists.module(8, true);
        List<String> brands = Lists.field(Lists.server("xyzp/brand-list", "page=1"), "brandName").subList(0, 4);
        assertTrue("brands " + Lists.seen(screen), Lists.waitFor(screen, brands));
        // The industry filter label appears beside the brands.
        assertTrue(Lists.seen(screen).contains("行业"));
    }
}
