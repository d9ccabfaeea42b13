/*
 * Robolectric tests that star an item from its detail screen, wait for the success toast, then
 * look the item up with Detail.search to confirm the server kept it. Each test logs in first, then
 * sets the article id and puts the item into ItemCache before Detail.open, so the screen opens the
 * intended record. Server-driven text is polled with AppHost.runUntil for up to 8000 ms. The
 * second test also reopens a starred company to check that its star now removes it, and calls
 * AppHost.settle between that removal and the search so the search sees the server's new state.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Favourites of the other detail screens (company, job fair, position, interview post), found again in the favourites search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherFavouritesTest extends Detail {


    @Test
    public void interviewPostStarredFromItsDetailIsListed() throws Exception {
        Detail.login();
        MJInfoItem item = new MJInfoItem("");
        item.setArticleId("70002");
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        // The star is taken once the loading dialog has gone (after the related posts came).
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "相关面经") && !ShadowDialog.getLatestDialog().isShowing(), 8000));
        // The title is read once loading is done, so the later search is matched against the exact
        // text the screen showed rather than a fixed string.
        String title = ((TextView) detail.findViewById(R.id.title_text_id)).getText().toString();

        // Taken right before the tap, so sent.get(0) refers to traffic from the tap onward; it is
        // read only after the success toast, by which point the request has gone out.
        List<String> sent = AppHost.requestsFromNow();
        detail.findViewById(R.id.bar_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue("the login goes over https", sent.get(0).startsWith("https://mobile.jobboard.example/mjfx/70002?"));
        Activity found = Detail.search("面试");
        assertTrue("starred post found", AppHost.runUntil(() -> Detail.shows(found, title), 8000));
    }

    /**
     * Shared opening step: sets the id, caches the item, opens the detail and waits for text that
     * appears only once the server's content has loaded, then returns the screen so the caller can
     * tap its star. The caller supplies an item of the right type, and the id picks the server
     * record.
     */
    private static Activity openBare(InfoItem item, String id, String shown) throws Exception {
        item.setArticleId(id);
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, shown), 8000));
        return detail;
    }

    @Test
    public void companyFairAndPositionFavouritesReachTheServer() throws Exception {
        Detail.login();
        openBare(new CompanyItem(""), "102", "在招职位").findViewById(R.id.bar_menu_favorite_id).performClick();
        // Checked without waiting, so this toast must already be set when performClick returns;
        // the position's toast below is polled with runUntil instead.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        openBare(new ZPHItem(""), "30002", "北京2027届毕业生秋季双选会").findViewById(R.id.bar_menu_favorite_id).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        openBare(new ZWInfoItem(""), "5002", "前端开发工程师").findViewById(R.id.bar_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        // The searches run only after all three stars, so each one also shows that later stars did
        // not displace earlier favourites.
        Activity company = Detail.search("阿里巴巴（中国）");
        assertTrue("company saved", AppHost.runUntil(() -> Detail.shows(company, "阿里巴巴（中国）有限公司"), 8000));
        Activity fair = Detail.search("秋季双选会");
        assertTrue("fair saved", AppHost.runUntil(() -> Detail.shows(fair, "北京2027届毕业生秋季双选会"), 8000));
        Activity position = Detail.search("前端开发");
        assertTrue("position saved", AppHost.runUntil(() -> Detail.shows(position, "前端开发工程师"), 8000));

        // Opened again, the company reads its saved state back, and a tap removes it.
        openBare(new CompanyItem(""), "102", "在招职位").findViewById(R.id.bar_menu_favorite_id).performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // the toast comes with the tap; the search waits for the removal's reply
        AppHost.settle();
        Activity gone = Detail.search("阿里巴巴（中国）");
        // The empty-result text appears only if the removal reached the server before this search
        // ran.
        assertTrue(AppHost.runUntil(() -> Detail.shows(gone, "没有找到相关收藏"), 8000));
    }
}
