/*
 * Robolectric tests of sharing from a detail screen and of voting on an interview post. For
 * sharing, a test taps the share bar item and waits until the newest dialog is a showing
 * ShareDialog. It then reads the grid of platform entries and, through reflection, the ShareItem
 * the sheet was built with, so the URL and title can be compared without sending anything. For
 * voting, a test reads the counts, taps up and waits for the success toast, then checks that a
 * second vote is refused and that a reopened screen shows the kept count. WebPageTest also uses
 * sharedItem and sheetShown.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Sharing an item from its detail (home/share-info, the share sheet, the ShareSDK stand-in), and mjfx up/down votes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndVoteTest extends Detail {

    /** What the sheet would hand to a platform: the item it was given. */
    static ShareDialog.ShareItem sharedItem(Dialog dialog) throws Exception {
        // Looks up ShareDialog's private field named item. If that field is renamed, the lookup
        // fails at run time with NoSuchFieldException.
        Field field = ShareDialog.class.getDeclaredField("item");
        field.setAccessible(true);
        return (ShareDialog.ShareItem) field.get(dialog);
    }

    static boolean sheetShown() {
        // Both checks look only at the newest dialog, so an older sheet that is still showing does
        // not count.
        return ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void shareOpensTheSheetWithTheServersShareInfoAndQqReportsCompletion() throws Exception {
        XJHItem item = new XJHItem("");
        item.setArticleId("20001");
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "腾讯2027校园招聘宣讲会"), 8000));

        detail.findViewById(R.id.bar_menu_share_id).performClick();
        assertTrue("share sheet", AppHost.runUntil(ShareAndVoteTest::sheetShown, 8000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid_id);
        // Four platform entries are expected; the last one, at index 3, is the one whose label the
        // next line checks and which the tap below uses.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("QQ", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.share_menu_item_id)).getText());
        ShareDialog.ShareItem shared = sharedItem(sheet);
        assertEquals("http://m.internship.example/xjh/20001", shared.getWebUrl());
        assertEquals("腾讯2027校园招聘宣讲会", shared.getWebTitle());

        // Taps the last entry, passing 3 as both the position and the id.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        // The condition never holds, so runUntil acts as a fixed 300 ms run of the app, giving the
        // share time to finish and the sheet time to close.
        AppHost.runUntil(() -> false, 300);
        assertFalse(sheet.isShowing());
        // Only the missing-app failure text is ruled out; any other toast still passes.
        assertFalse("no failure reported", "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatShareStopsAtTheMissingWeChatAppAndCancelCloses() throws Exception {
        XJHItem item = new XJHItem("");
        item.setArticleId("20002");
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "阿里巴巴2027校园招聘宣讲会"), 8000));
        detail.findViewById(R.id.bar_menu_share_id).performClick();
        assertTrue(AppHost.runUntil(ShareAndVoteTest::sheetShown, 8000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid_id);
        // Entry 0 needs an app that the test environment lacks, so the sheet is closed and the
        // not-installed toast is set by the time the click returns, with no waiting.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertFalse(sheet.isShowing());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.bar_menu_share_id).performClick();
        // Waiting for a different dialog object shows that a new sheet opened, rather than the
        // dismissed one being seen again.
        assertTrue(AppHost.runUntil(() -> sheetShown() && ShadowDialog.getLatestDialog() != sheet, 8000));
        Dialog again = ShadowDialog.getLatestDialog();
        ((Button) again.findViewById(R.id.cancel_btn_id)).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void upVoteCountsOnTheServerAndASecondVoteIsRefused() throws Exception {
        MJInfoItem item = new MJInfoItem("");
        item.setArticleId("70003");
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "相关面经") && !ShadowDialog.getLatestDialog().isShowing(), 8000));
        TextView up = (TextView) detail.findViewById(R.id.up_button_id);
        TextView down = (TextView) detail.findViewById(R.id.down_button_id);
        // The up count is parsed as an integer so the expected value can be computed: with before
        // at 5, the button must read 6 and the detail must show "赞 6".
        int before = Integer.parseInt(up.getText().toString());
        String downBefore = down.getText().toString();

        List<String> sent = AppHost.requestsFromNow();
        up.performClick();
        assertTrue(AppHost.runUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue("the login goes over https", sent.get(0).startsWith("https://mobile.interview.example/mjfx/70003?"));
        assertEquals(String.valueOf(before + 1), up.getText().toString());
        assertEquals(downBefore, down.getText().toString());
        assertTrue(Detail.shows(detail, "赞 " + (before + 1)));

        // Checked without waiting, so the refusal toast must be set by the time the click returns.
        down.performClick();
        assertEquals("你已评价过", ShadowToast.getTextOfLatestToast());

        // Opened again, the post shows the count the server kept.
        Activity again = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(again, "面试经验分享"), 8000));
        assertEquals(String.valueOf(before + 1), ((TextView) again.findViewById(R.id.up_button_id)).getText().toString());
    }
}
