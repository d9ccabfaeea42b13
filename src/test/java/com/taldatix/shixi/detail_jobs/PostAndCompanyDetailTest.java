package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Interview posts and company pages: the detail screen, reached the way the app reaches it (item in ItemCache, ItemDetailActivity), shows the server's content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostAndCompanyDetailTest extends Detail {

    @Test
    public void interviewPostShowsItsDecodedBody() throws Exception {
        Activity detail = Detail.openItem(new MJInfoItem(""), "70001");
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

        Detail.tapRow(company, R.id.zw_list_view_id, 0);
        assertTrue(AppHost.runUntil(() -> shadowOf(company).peekNextStartedActivity() != null, 8000));
        Activity position = Detail.next(company);
        assertTrue(AppHost.runUntil(() -> Detail.shows(position, "参与Java开发工程师相关工作，完成团队分配的任务。"), 8000));
        assertTrue(Detail.shows(position, "薪资待遇：11k-21k"));
        assertTrue(Detail.shows(position, "所属部门：校园招聘部"));
        assertTrue(Detail.shows(position, "职位类型：技术"));
    }

    @Test
    public void positionOpenedWhileLoggedInShowsNoMessageWithTheSessionToken() throws Exception {
        Detail.login();
        Activity position = Detail.openItem(new ZWInfoItem(""), "5002");
        assertTrue(AppHost.runUntil(() -> Detail.shows(position, "前端开发工程师"), 8000));
        String toast = ShadowToast.getTextOfLatestToast();
        assertFalse(toast, toast != null && toast.contains("auth="));
    }
}
