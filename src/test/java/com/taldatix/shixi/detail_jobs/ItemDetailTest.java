/*
 * Opens each detail category through Detail.openItem, which sets only the id on an empty item, and
 * checks the server's content in the HTML or in the visible texts. From there it follows links to
 * a related notice or internship and checks the next detail. The last test covers the guards: with
 * no item in the cache, or with a category the screen does not handle, the activity finishes
 * during setup.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each category's detail screen, reached the way the app reaches it (item in ItemCache, ItemDetailActivity), shows the server's content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDetailTest extends Detail {

    @Test
    public void campusRecruitmentShowsItsNoticeAndBrandPagesLeadToOtherNotices() throws Exception {
        Activity xyzp = Detail.openItem(new XYZPItem(""), "40001");
        assertTrue(AppHost.runUntil(() -> Detail.html(xyzp).contains("2027届校园招聘正式启动"), 8000));
        assertTrue(Detail.shows(xyzp, "腾讯2027届校园招聘"));

        // The same id under ZPXXItem loads the same notice body, and this category also shows the
        // section of the brand's other notices.
        Activity zpxx = Detail.openItem(new ZPXXItem(""), "40001");
        assertTrue(AppHost.runUntil(() -> Detail.shows(zpxx, "品牌其他简章"), 8000));
        assertTrue(Detail.html(zpxx).contains("2027届校园招聘正式启动"));
        // Tapping a brand name in that section opens another notice in a new ItemDetailActivity.
        Detail.tapText(zpxx, "百度");
        Activity other = Detail.next(zpxx);
        // A notice without an e-mail (this one) shows the pager layout with its body.
        assertTrue(AppHost.runUntil(() -> Detail.html(other).contains("百度在线网络技术（北京）有限公司2027届校园招聘正式启动"), 8000));
        assertTrue(Detail.shows(other, "百度2027届校园招聘"));
    }

    @Test
    public void internshipShowsItsDutiesAndItsCompanyPageListsTheCompanysInternships() throws Exception {
        Activity detail = Detail.openItem(new SXPositionItem(""), "60001");
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "Java实习生"), 8000));
        assertTrue(Detail.shows(detail, "1. 参与Java相关日常工作；"));
        assertTrue(Detail.shows(detail, "腾讯科技（深圳）有限公司"));
        assertTrue(Detail.shows(detail, "100元/天以下"));

        // The company view loads into the same activity: its description appears in detail itself
        // and its internships in xjh_list_view_id.
        detail.findViewById(R.id.view_company_info).performClick();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "腾讯是互联网/IT行业的知名企业"), 8000));
        assertTrue(Detail.shows(detail, "公司全称： 腾讯科技（深圳）有限公司"));
        assertTrue(Detail.shows(detail, "新媒体运营实习生"));

        Detail.tapRow(detail, R.id.xjh_list_view_id, 1);
        Activity other = Detail.next(detail);
        assertTrue(AppHost.runUntil(() -> Detail.shows(other, "新媒体运营实习生") && Detail.shows(other, "岗位职责"), 8000));
    }

    @Test
    public void withoutAnItemOrWithAnUnknownCategoryTheScreenCloses() {
        // With nothing in the cache, the screen has no item to show and must finish during setup.
        ItemCache.getInstance().setItem(null);
        assertTrue(Detail.open().isFinishing());
        // The anonymous subclass keeps the rest of CompanyItem and changes only the category,
        // returning "bszt", a value the screen does not handle.
        CompanyItem unknown = new CompanyItem("") {
            @Override
            public String getCategory() {
                return "bszt";
            }
        };
        ItemCache.getInstance().setItem(unknown);
        assertTrue(Detail.open().isFinishing());
    }
}
