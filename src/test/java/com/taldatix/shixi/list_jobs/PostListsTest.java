/*
 * Checks three post lists against the server's replies: interview posts from OtherDetailActivity
 * code 4, written tests from ModuleDetail 9, and job-experience articles from ModuleDetail 4. Each
 * test first sets the AppPreferences mode and source that the home menu would set, then opens the
 * screen. It taps industries, job types, tabs or a keyword search. It then waits until the
 * server's first rows for the matching query show and every row found only in the broader reply is
 * gone. The location singleton's city and address are cleared before every test.
 */
package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.cache.CurrentLocationCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Interview posts (OtherDetail 4), written tests (ModuleDetail 9) and WeChat job-experience articles (ModuleDetail 4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class PostListsTest extends Lists {

    @Before
    public void host() {
        // CurrentLocationCache is one shared instance, so each test starts with no current city or
        // address left by an earlier one.
        CurrentLocationCache.getInstance().city = null;
        CurrentLocationCache.getInstance().address = null;
    }

    /**
     * First n values of one field from the server's reply, or all of them if the reply has fewer
     * than n.
     */
    private static List<String> top(String path, String query, String key, int n) throws Exception {
        List<String> t = Lists.field(Lists.server(path, query), key);
        return t.subList(0, Math.min(n, t.size()));
    }

    @Test
    public void interviewPostsListShowsTheServersPosts() throws Exception {
        // As HomeActivity's menu 4 opens it.
        AppPreferences.getInstance().setMode(1);
        AppPreferences.getInstance().selectSource(3);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherDetailActivity.class);
        i.putExtra("ACTIONCEODE", 4);
        // Built directly with code 4, not through HomeActivity.
        Activity screen = Robolectric.buildActivity(OtherDetailActivity.class, i).setup().get();
        List<String> want = top("mjfx/list", "page=1", "title", 4);
        assertTrue("posts " + want + " seen " + Lists.seen(screen), Lists.waitFor(screen, want));

        // The filter button slides in the side menu; an industry picked there filters the posts.
        screen.findViewById(R.id.more_action_btn_id).performClick();
        // The side menu counts as open once its 金融 entry is visible.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(screen).contains("金融"), 4000));
        // Taps are searched only inside the side menu, so a list row with the same text is never
        // hit.
        View menu = screen.findViewById(R.id.menu_frame);
        Lists.tap(menu, "金融");
        // The test expects the 金融 pick to ask the server for type=2.
        List<String> rows = top("mjfx/list", "page=1&type=2", "title", 4);
        // Titles on the unfiltered first page that are not in the 金融 reply; none may stay on
        // screen.
        List<String> gone = Lists.others("mjfx/list", "page=1&type=2", "page=1", "title");
        assertTrue("金融 posts " + rows + " seen " + Lists.seen(screen), Lists.waitFor(screen, rows, gone));

        // a 子行业 of 互联网/IT shows its own posts: 软件开发 the engineers', 产品经理 the product posts
        Lists.tap(menu, "互联网/IT");
        Lists.tap(menu, "子行业");
        // Each pair is a shown sub-industry label and the subtype code the test expects for it.
        for (String[] sub : new String[][]{{"软件开发", "101"}, {"产品经理", "102"}}) {
            Lists.tap(menu, sub[0]);
            rows = top("mjfx/list", "page=1&type=1&subtype=" + sub[1], "title", 4);
            // The comparison set here is the parent industry's reply, not the unfiltered one, so
            // posts of the other sub-industry must disappear.
            gone = Lists.others("mjfx/list", "page=1&type=1&subtype=" + sub[1], "page=1&type=1", "title");
            // An empty side would make the wait prove nothing.
            assertFalse(rows.isEmpty() || gone.isEmpty());
            assertTrue(sub[0] + " posts " + rows + " seen " + Lists.seen(screen), Lists.waitFor(screen, rows, gone));
        }
    }

    /** The written-test list as HomeActivity's menu 5 opens it, once it shows the server's first tests. */
    private static Activity writtenTests() throws Exception {
        // Mode 32 with source 5 is the preference state that this helper sets before opening
        // ModuleDetail 9.
        AppPreferences.getInstance().setMode(32);
        AppPreferences.getInstance().selectSource(5);
        Activity screen = Lists.module(9, false);
        // Written tests are matched by work_name, not title.
        assertTrue(Lists.waitFor(screen, top("bszt/list", "page=1", "work_name", 4)));
        return screen;
    }

    @Test
    public void writtenTestsFilterByIndustry() throws Exception {
        // Each test opens a fresh list that already shows the server's first page.
        Activity screen = writtenTests();

        Lists.tap(screen, "公司行业");
        Lists.tapMenu(screen, "金融");
        // Unlike top, this keeps the whole reply; the subList below throws if it has fewer than
        // four rows.
        List<String> rows = Lists.field(Lists.server("bszt/list", "page=1&type=2"), "work_name");
        List<String> gone = Lists.others("bszt/list", "page=1&type=2", "page=1", "work_name");
        // The industry pick has to remove some rows, or the check would pass without any filter.
        assertFalse(gone.isEmpty());
        assertTrue("金融 tests " + rows + " seen " + Lists.seen(screen), Lists.waitFor(screen, rows.subList(0, 4), gone));
        // 金融 is the banks' and brokers' industry: 腾讯, 烽火通信, 斗鱼 … are not in it.
        assertTrue(Lists.seen(screen).containsAll(List.of("中信证券", "招商银行")));
        // 腾讯 shows in the unfiltered list but must be gone once 金融 is picked.
        assertFalse(Lists.seen(screen).contains("腾讯"));
    }

    @Test
    public void writtenTestsFilterByJobType() throws Exception {
        Activity screen = writtenTests();

        // Null on the first loop, so the inequality check only bites on the second type, which
        // must list different rows than the first.
        List<String> shown = null;
        // Each job type lists its own posts: 销售 the sales posts, 技术 the engineers'.
        for (String[] type : new String[][]{{"销售", "4", "销售代表"}, {"技术", "1", "Java开发工程师"}}) {
            // The menu closes after each pick, so it is opened again for each type.
            Lists.tap(screen, "职位类型");
            Lists.tapMenu(screen, type[0]);
            // The first three work names for that workcategory code.
            List<String> rows = top("bszt/list", "page=1&workcategory=" + type[1], "work_name", 3);
            List<String> gone = Lists.others("bszt/list", "page=1&workcategory=" + type[1], "page=1", "work_name");
            // The reply must hold the type's sample post, or the server data does not fit the
            // test.
            assertTrue(rows.contains(type[2]) && !rows.equals(shown));
            assertTrue(type[0] + " tests " + rows + " seen " + Lists.seen(screen), Lists.waitFor(screen, rows, gone));
            shown = rows;
        }
    }

    @Test
    public void jobExperienceTabShowsArticlesOfItsType() throws Exception {
        // As HomeActivity's menu 11 opens it.
        AppPreferences.getInstance().setMode(256);
        AppPreferences.getInstance().selectSource(8);
        // The flag extra is set here; this screen is a pager, so rows are read per page.
        Activity screen = Lists.module(4, true);
        // Pager pages are read as a whole, since a page off to the side of the window would fail
        // the on-screen check; no text is unwanted yet.
        assertTrue(Lists.somePageShows(screen, top("mjfx/wechat-article", "page=1", "title", 4), List.of()));

        Lists.tap(screen, "面试");
        // The test expects the 面试 tab to load type=1 articles.
        List<String> want = top("mjfx/wechat-article", "page=1&type=1", "title", 4);
        List<String> gone = Lists.others("mjfx/wechat-article", "page=1&type=1", "page=1", "title");
        // the 面试 tab lists interview articles (群面, 技术面试, STAR …), none on resumes or offers
        assertTrue(want.size() == 4 && want.stream().allMatch(t -> t.contains("面")));
        // Some page must show these titles in order and none of the titles found only in the
        // unfiltered reply.
        assertTrue("面试 " + want, Lists.somePageShows(screen, want, gone));
    }

    @Test
    public void jobExperienceSearchShowsMatchingArticles() throws Exception {
        AppPreferences.getInstance().setMode(256);
        AppPreferences.getInstance().selectSource(8);
        Activity screen = Lists.module(4, true);
        // The top bar's right-hand button must start KeywordSearchActivity.
        screen.findViewById(R.id.top_bar_more_action_btn_id).performClick();
        Intent open = Lists.nextIntent(screen);
        assertEquals(KeywordSearchActivity.class.getName(), open.getComponent().getClassName());
        // Lists.next returns the activity now in front, or null if it is still this one.
        Activity search = Lists.next(screen);

        ((EditText) search.findViewById(R.id.keyword_search_edit)).setText("面试");
        search.findViewById(R.id.keyword_search_submit).performClick();
        // The key parameter is percent-encoded UTF-8, as a URL query needs.
        List<String> want = top("mjfx/wechat-article", "page=1&key=%E9%9D%A2%E8%AF%95", "title", 3);
        List<String> gone = Lists.others("mjfx/wechat-article", "page=1&key=%E9%9D%A2%E8%AF%95", "page=1", "title");
        // Both lists must be non-empty, or the wait below could pass while checking nothing.
        assertFalse(want.isEmpty() || gone.isEmpty());
        assertTrue("面试 " + want + " seen " + Lists.seen(search), Lists.waitFor(search, want, gone));
    }
}
