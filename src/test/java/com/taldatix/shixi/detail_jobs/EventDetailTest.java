/*
 * Each test reaches an event detail by a different route: an app link through
 * CommonUtils.openLink, a row tapped in the talk list, or an item set straight into ItemCache.
 * Each then waits for the server's HTML in a WebView before reading the visible texts, so the text
 * checks run only after the detail request has answered.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Events (campus talks, job fairs): the detail screen, reached the way the app reaches it (item in ItemCache, ItemDetailActivity), shows the server's content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailTest extends Detail {

    @Test
    public void campusTalkLinkOpensTheTalkWithItsServerContent() throws Exception {
        // A plain Activity is enough as the context the link is opened from; Detail.next then
        // checks that ItemDetailActivity was started from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The link's path carries the category and the id that the detail needs.
        CommonUtils.openLink("jobapp://xjh/20001", home);
        Activity detail = Detail.next(home);
        assertTrue(AppHost.runUntil(() -> Detail.html(detail).contains("学生活动中心报告厅举行"), 8000));
        assertTrue(Detail.shows(detail, "腾讯2027校园招聘宣讲会"));
        assertTrue(Detail.shows(detail, "举办地点：学生活动中心报告厅"));
        assertTrue("company's other talks tab", Detail.shows(detail, "公司其他宣讲"));
    }

    @Test
    public void talkTappedInTheTalkListOpensWithItsTitleAndContent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class);
        // Action code 3 with flag 1 is what opens the talk list whose rows this test reads.
        intent.putExtra("ACTIONCEODE", 3);
        intent.putExtra("flag", 1);
        Activity list = Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().get();
        // On failure the assertion message lists the texts the screen did show.
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.runUntil(() -> Detail.shows(list, "斗鱼2027校园招聘宣讲会"), 8000));

        // The row has no click listener of its own, so tapText goes through the list's item click,
        // as a finger tap would.
        Detail.tapText(list, "斗鱼2027校园招聘宣讲会");
        Activity detail = Detail.next(list);
        assertTrue(AppHost.runUntil(() -> Detail.html(detail).contains("逸夫楼302举行"), 8000));
        assertEquals("斗鱼2027校园招聘宣讲会", ((TextView) detail.findViewById(R.id.title_text_id)).getText().toString());
    }

    @Test
    public void jobFairShowsItsVenueAndDescription() throws Exception {
        Activity detail = Detail.openItem(new ZPHItem(""), "30001");
        assertTrue(AppHost.runUntil(() -> Detail.html(detail).contains("本次双选会预计有120家用人单位参会"), 8000));
        assertTrue(Detail.shows(detail, "武汉2027届毕业生春季双选会"));
        assertTrue(Detail.shows(detail, "地点：汉阳区鹦鹉大道619号"));
        assertTrue(Detail.shows(detail, "来源：官方发布"));

        // Its company's positions, grouped 全职/实习; 公司主页 opens the company's apply page.
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "电气工程师") && Detail.shows(detail, "机械工程师"), 8000));
        assertTrue(Detail.shows(detail, "全职职位") && Detail.shows(detail, "实习职位"));
        // The company button starts an ACTION_VIEW intent carrying the company's apply URL, not an
        // in-app screen.
        detail.findViewById(R.id.action_show_company_button_id).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://jobs.company104.example/apply", page.getDataString());
    }
}
