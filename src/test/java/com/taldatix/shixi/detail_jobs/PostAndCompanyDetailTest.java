/*
 * Robolectric tests that open interview posts, company pages and positions through Detail.openItem
 * and wait for server text to appear. One test follows a company page into a position detail: it
 * taps the first row, waits for the started intent and moves to it with Detail.next. Another opens
 * a screen and leaves it while a chosen reply is held back by AppHost.replyBefore, then checks
 * that a following post screen still loads, both online and with the network down. The last test
 * checks that no toast carries the session's auth parameter.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Interview posts and company pages: the detail screen, reached the way the app reaches it (item in ItemCache, ItemDetailActivity), shows the server's content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostAndCompanyDetailTest extends Detail {

    @Test
    public void interviewPostShowsItsDecodedBody() throws Exception {
        Activity detail = Detail.openItem(new MJInfoItem(""), "70001");
        // The body text is waited for first; the title and the related-posts heading are then
        // checked right away against the same loaded screen.
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "一面：自我介绍，项目经历，基础知识问答。"), 8000));
        assertTrue(Detail.shows(detail, "腾讯 Java开发工程师面试经验分享"));
        assertTrue("related posts", Detail.shows(detail, "相关面经"));
    }

    @Test
    public void companyPageListsItsPositionsAndAPositionOpensItsDetail() throws Exception {
        Activity company = Detail.openItem(new CompanyItem(""), "101");
        assertTrue(AppHost.runUntil(() -> Detail.shows(company, "在招职位"), 8000));
        assertTrue(Detail.shows(company, "腾讯科技（深圳）有限公司"));
        assertTrue(Detail.shows(company, "Java开发工程师"));

        // Row 0 is the first position in the company's list. runUntil then waits for the started
        // intent before Detail.next follows it.
        Detail.tapRow(company, R.id.zw_list_view_id, 0);
        assertTrue(AppHost.runUntil(() -> shadowOf(company).peekNextStartedActivity() != null, 8000));
        Activity position = Detail.next(company);
        assertTrue(AppHost.runUntil(() -> Detail.shows(position, "参与Java开发工程师相关工作，完成团队分配的任务。"), 8000));
        assertTrue(Detail.shows(position, "薪资待遇：11k-21k"));
        assertTrue(Detail.shows(position, "所属部门：校园招聘部"));
        assertTrue(Detail.shows(position, "职位类型：技术"));
    }

    /**
     * Opens a screen and leaves it (the step that opening returns) while the reply whose URL has the part is on its
     * way: that reply comes only with the next screen's.
     */
    private static void leftBeforeReply(String part, boolean offline, Callable<Runnable> open) throws Exception {
        // Holds replies whose URL contains part until a post-view reply arrives. That is why the
        // method ends by opening post 70001: that step releases the held reply and checks that the
        // app keeps working once it lands on a screen already left.
        AppHost.replyBefore(part, "mjfx/view");
        Runnable leave;
        // When offline is false the resource is an empty lambda, so closing it does nothing. The
        // network, if it was taken down, is restored before the screen is left.
        try (AutoCloseable network = offline ? AppHost.networkDown() : () -> { }) {
            leave = open.call();
            // About a second in total (50 rounds of idle plus 20 ms sleep) lets the screen send
            // its request and lets background work post back to the main looper before the screen
            // is left.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // The screen is left only after the loop and after the network is back, so the held reply
        // arrives for a closed screen.
        leave.run();
        shadowOf(Looper.getMainLooper()).idle();
        Activity next = Detail.openItem(new MJInfoItem(""), "70001");
        assertTrue(AppHost.runUntil(() -> Detail.shows(next, "腾讯 Java开发工程师面试经验分享"), 8000));
    }

    @Test
    public void companyPageAndTalkLeftBeforeTheirReplyComesTouchNothing() throws Exception {
        Activity position = Detail.openItem(new SXPositionItem(""), "60001");
        assertTrue(AppHost.runUntil(() -> Detail.shows(position, "Java实习生"), 8000));
        // The company-info tap is tried offline only; the talk screen below is tried both online
        // and offline.
        leftBeforeReply("sx/company-info", true, () -> {
            position.findViewById(R.id.view_company_info).performClick();
            return position::onBackPressed;
        });
        for (boolean offline : new boolean[]{false, true}) {
            leftBeforeReply("xjh/view", offline, () -> {
                XJHItem talk = new XJHItem("");
                talk.setArticleId("20001");
                ItemCache.getInstance().setItem(talk);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class);
                // Built directly with ActivityController rather than Detail.openItem, so that the
                // returned step can pause, stop and destroy this exact screen in order.
                ActivityController<ItemDetailActivity> screen = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup();
                return () -> screen.pause().stop().destroy();
            });
        }
    }

    @Test
    public void positionOpenedWhileLoggedInShowsNoMessageWithTheSessionToken() throws Exception {
        Detail.login();
        Activity position = Detail.openItem(new ZWInfoItem(""), "5002");
        assertTrue(AppHost.runUntil(() -> Detail.shows(position, "前端开发工程师"), 8000));
        String toast = ShadowToast.getTextOfLatestToast();
        // A null toast passes. Otherwise the toast text becomes the failure message.
        assertFalse(toast, toast != null && toast.contains("auth="));
    }
}
