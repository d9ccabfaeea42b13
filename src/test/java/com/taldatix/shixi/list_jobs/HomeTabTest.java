/*
 * Robolectric tests of HomeActivity's home tab against the test server. home() builds the activity
 * with isSkip, asks the server for the first home page of internships and waits until its first
 * three titles appear, so every test starts from loaded rows. fetch reads the same server
 * directly, so expected texts come from its data rather than fixed strings. Each test then taps
 * something, follows the started intent with Lists.nextIntent and AppHost.front, and checks that
 * the next screen lists what the server returns for the matching query. Results from screens that
 * return one are handed back to home by hand with receiveResult.
 */
package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.cache.JobFilterCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The home tab (HomeActivity tab 0): banners, the type grid, the internship rows, and the keyword search it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTabTest extends Lists {

    /**
     * JobFilterCache is shared across tests, so its keyword, city and salary are reset before each
     * test; otherwise a city or salary picked in one test would change the home list in the next.
     */
    @Before
    public void host() {
        JobFilterCache.getInstance().keyword = null;
        JobFilterCache.getInstance().setCity("全国");
        JobFilterCache.getInstance().setSalary(null);
    }

    private static HomeActivity home() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        i.putExtra("isSkip", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        // Only the first three titles of the server's page are required to show.
        List<String> rows = Lists.field(Lists.server("sx/list", "page=1&homePage=1"), "title").subList(0, 3);
        assertTrue("home rows " + rows, Lists.waitFor(home, rows));
        return home;
    }

    @Test
    public void homeShowsTheServersBannersTypeGridAndInternships() throws Exception {
        HomeActivity home = home();
        org.json.JSONObject data = new org.json.JSONObject(fetch("sx/banner")).getJSONObject("data");
        List<String> links = new java.util.ArrayList<>();
        // At most five grid labels are expected, and fewer if the server sends fewer.
        for (int i = 0; i < Math.min(5, data.getJSONArray("link").length()); i++) {
            links.add(data.getJSONArray("link").getJSONObject(i).getString("name"));
        }
        assertTrue("grid " + links, Lists.waitFor(home, links));
        ViewPager banners = home.findViewById(R.id.home_fragment_viewpager);
        // The pager's page count must match the number of banners the server sent.
        assertEquals(data.getJSONArray("banners").length(), banners.getAdapter().getCount());

        // The first banner links to an internship: a tap opens its detail.
        banners.getChildAt(0).performClick();
        Intent detail = Lists.nextIntent(home);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Stripping the link prefix from the first banner's URL leaves the internship id. That id
        // is fetched to learn the title and company name the detail should show.
        String id = data.getJSONArray("banners").getJSONObject(0).getString("url").replace("taldatix://sx/", "");
        org.json.JSONObject job = new org.json.JSONObject(fetch("sx/view?id=" + id)).getJSONObject("data");
        Activity shown = AppHost.front(home);
        assertTrue("detail " + Lists.seen(shown), Lists.waitFor(shown, List.of(job.getString("title"), job.getString("companyFullname"))));
    }

    private static String fetch(String path) throws Exception {
        // Goes straight to the server's base URL with a plain URL stream, bypassing the app, and
        // decodes the body as UTF-8.
        java.net.URL url = new java.net.URL(AppHost.server().baseUrl() + "/" + path);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void typeGridTapOpensTheInternshipListForThatType() throws Exception {
        HomeActivity home = home();
        Lists.tap(home, "前端");
        Intent open = Lists.nextIntent(home);
        assertEquals(ModuleDetailActivity.class.getName(), open.getComponent().getClassName());
        // The list screen is expected to receive ACTIONCEODE 2 here and again from the filter
        // panel below; -1 would mean the extra was missing.
        assertEquals(2, open.getIntExtra("ACTIONCEODE", -1));
        Activity list = AppHost.front(home);

        List<String> want = Lists.field(Lists.server("sx/list", "page=1&key=%E5%89%8D%E7%AB%AF"), "title");
        // The extra list holds text that is expected not to show in the filtered list.
        assertTrue("前端 rows " + want + " seen " + Lists.seen(list), Lists.waitFor(list, want, List.of("Java实习生")));
        assertTrue(Lists.seen(list).contains("前端"));
    }

    @Test
    public void filterPanelOfTheHomeListOpensTheListForItsChoice() throws Exception {
        HomeActivity home = home();
        // The first tap collapses the app bar over the list and marks the tab without opening its panel
        // (DropDownMenu's OnShowMenuListener); the second unmarks it and the third opens the panel.
        Lists.tap(home, "筛选条件");
        Lists.tap(home, "筛选条件");
        Lists.tap(home, "筛选条件");
        Lists.tapMenu(home, "100-200元/天");
        Lists.tapMenu(home, "确定");

        Intent open = Lists.nextIntent(home);
        assertEquals(2, open.getIntExtra("ACTIONCEODE", -1));
        Activity list = AppHost.front(home);
        List<String> want = Lists.field(Lists.server("sx/list", "page=1&salary=2"), "title");
        // Lists.others supplies the titles expected to be absent, derived from the unfiltered page
        // 1, so a list that ignored the salary choice would fail.
        List<String> gone = Lists.others("sx/list", "page=1&salary=2", "page=1", "title");
        assertTrue("salary rows " + want + " seen " + Lists.seen(list), Lists.waitFor(list, want.subList(0, 3), gone));
    }

    @Test
    public void keywordSearchShowsHotWordsAndHandsTheKeywordToTheInternshipList() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.text_content_search).performClick();
        Intent open = Lists.nextIntent(home);
        assertEquals(KeywordSearchActivity.class.getName(), open.getComponent().getClassName());
        Activity search = AppHost.front(home);
        org.json.JSONArray hot = new org.json.JSONObject(fetch("common/hot-search?source=sx")).getJSONArray("data");
        assertTrue("hot words", Lists.waitFor(search, List.of(hot.getString(0), hot.getString(1))));

        ((EditText) search.findViewById(R.id.keyword_search_edit)).setText("运营");
        search.findViewById(R.id.keyword_search_submit).performClick();
        // The search screen finishes itself on submit. Robolectric does not deliver its result, so
        // the result is passed to home with receiveResult.
        assertTrue(search.isFinishing());
        shadowOf(home).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        Intent listIntent = Lists.nextIntent(home);
        assertEquals(ModuleDetailActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = AppHost.front(home);
        List<String> want = Lists.field(Lists.server("sx/list", "page=1&key=%E8%BF%90%E8%90%A5"), "title");
        assertTrue("运营 rows " + want + " seen " + Lists.seen(list), Lists.waitFor(list, want, List.of("Java实习生")));

        // The keyword is kept in the search history the next time the screen opens.
        Activity again = Robolectric.buildActivity(KeywordSearchActivity.class, open).setup().get();
        assertTrue(Lists.seen(again).contains("运营"));
    }

    @Test
    public void discoveryTabShowsTheServersSections() throws Exception {
        HomeActivity home = home();
        // The 发现 tab (Robolectric's TabHost does not hand taps on its indicators to the TabWidget).
        ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        org.json.JSONObject d = new org.json.JSONObject(fetch("sx/discover"));
        String hotTalk = d.getJSONArray("hotXjh").getJSONObject(0).getString("company");
        String article = d.getJSONArray("qzjyList").getJSONObject(0).getString("title");
        assertTrue("discovery " + Lists.seen(home), Lists.waitFor(home, List.of(hotTalk)));
        // The job-experience section lies further down: scroll to it as a person does.
        android.support.v7.widget.RecyclerView page = Lists.recycler(home);
        // Scrolling to the last adapter position brings the lower sections into view so their text
        // can appear.
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        assertTrue("articles " + Lists.seen(home), AppHost.runUntil(() -> Lists.seen(home).contains(article), 4000));
    }

    @Test
    public void cityPickedFromTheHomeBarReloadsTheHomeListForThatCity() throws Exception {
        HomeActivity home = home();
        Lists.tap(home, "目标城市：全国");
        Intent pick = Lists.nextIntent(home);
        assertEquals(com.taldatix.shixi.CitySelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity cities = AppHost.front(home);
        // The city list must show these entries in this order, with 全国 first.
        assertTrue(AppHost.runUntil(() -> Lists.showsInOrder(cities, List.of("全国", "武汉", "北京")), 8000));
        Lists.tap(cities, "杭州");
        assertTrue(cities.isFinishing());
        // As with the search, the picker's result is handed back to home by hand.
        shadowOf(home).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        List<String> want = Lists.field(Lists.server("sx/list", "page=1&homePage=1&city=%E6%9D%AD%E5%B7%9E"), "title");
        assertTrue("杭州 rows " + want + " seen " + Lists.seen(home),
                Lists.waitFor(home, want, List.of("北京", "武汉", "上海")));
        assertTrue(Lists.seen(home).contains("目标城市：杭州"));
    }
}
