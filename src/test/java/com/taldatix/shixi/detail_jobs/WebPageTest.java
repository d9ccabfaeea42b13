package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.fragment.LoginAlertDialogFragment;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The in-app web page loads its target with the user's auth, and the page's taldatix:// commands drive the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest extends Detail {

    /**
     * A page on the app's own host. It already carries a query, so the tests expect the auth to be
     * joined to it with &.
     */
    private static final String BSZT = "https://m.internship.example/bszt-80002?client=android";

    private static FragmentActivity page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        intent.putExtra("targetUrl", url);
        // setup runs create, start and resume, so the first load has already been issued when get
        // returns.
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.webview_id);
    }

    /** The page's script navigates to taldatix://x/<command>?<base64 JSON>, as the bridge expects. */
    private static boolean command(Activity page, String command, String json) {
        // NO_WRAP keeps the base64 on a single line, so no line break ends up inside the URL.
        String data = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Returns whether the client consumed the URL; only the share test asserts this.
        return shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "taldatix://x/" + command + "?" + data);
    }

    private static boolean loginAlertShown(FragmentActivity page) {
        // The alert is found by its fragment tag, so it counts only once the fragment transaction
        // has run; that is why the looper is idled before each check.
        return page.getSupportFragmentManager().findFragmentByTag("alert") instanceof LoginAlertDialogFragment;
    }

    @Test
    public void writtenTestPageLoadsWithAuthAndItsStarSavesItOnTheServer() throws Exception {
        Detail.login();
        FragmentActivity page = page(BSZT);
        String auth = LoginManager.getInstance().getUser().getAuth();
        // The user's auth token is appended after the existing query.
        assertEquals(BSZT + "&auth=" + auth, shadowOf(web(page)).getLastLoadedUrl());
        // The star stays hidden until the page declares star in pageReady.
        assertFalse(page.findViewById(R.id.bar_menu_favorite_id).isShown());

        // A star_info state of false marks the item as not yet saved, so the first tap saves it
        // and the second tap removes it.
        command(page, "pageReady", "{\"title\":\"阿里巴巴 笔试真题\",\"share\":true,\"star\":true,\"star_info\":{\"state\":false}}");
        assertEquals("阿里巴巴 笔试真题", ((TextView) page.findViewById(R.id.top_bar_title_id)).getText().toString());
        assertTrue(page.findViewById(R.id.bar_menu_share_id).isShown());
        assertTrue(page.findViewById(R.id.bar_menu_favorite_id).isShown());

        page.findViewById(R.id.bar_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        Activity search = Detail.search("笔试真题");
        assertTrue("saved on the server", AppHost.runUntil(() -> Detail.shows(search, "笔试真题"), 8000));

        page.findViewById(R.id.bar_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void pageOnAnotherHostLoadsWithoutTheLogin() throws Exception {
        Detail.login();
        String other = "http://www.company.example/jobs?from=app";
        // On another host the URL is loaded unchanged, even while the user is logged in.
        assertEquals(other, shadowOf(web(page(other))).getLastLoadedUrl());
    }

    @Test
    public void loggedOutPageHasNoAuthAndItsStarAndLoginCommandAskForLogin() {
        FragmentActivity page = page(BSZT);
        // While logged out, nothing is appended to the URL.
        assertEquals(BSZT, shadowOf(web(page)).getLastLoadedUrl());
        command(page, "pageReady", "{\"title\":\"笔经\",\"star\":true}");
        page.findViewById(R.id.bar_menu_favorite_id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loginAlertShown(page));

        // This page never sends pageReady, so any alert on it can come only from the loginAlert
        // command.
        FragmentActivity other = page("https://m.internship.example/live?client=android");
        assertFalse(loginAlertShown(other));
        command(other, "loginAlert", "{}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loginAlertShown(other));
    }

    @Test
    public void shareCommandAndShareButtonOpenTheShareSheet() throws Exception {
        FragmentActivity page = page("https://m.internship.example/activity/7?client=android");
        assertTrue("consumed", command(page, "share",
                "{\"title\":\"校招季活动\",\"logo\":\"http://img.internship.example/logo/101.png\",\"shareUrl\":\"http://m.internship.example/activity/7\"}"));
        assertTrue(AppHost.runUntil(ShareAndVoteTest::sheetShown, 8000));
        // The shared URL and title come from the command's JSON, not from the page's own address.
        assertEquals("http://m.internship.example/activity/7", ShareAndVoteTest.sharedItem(ShadowDialog.getLatestDialog()).getWebUrl());
        assertEquals("校招季活动", ShareAndVoteTest.sharedItem(ShadowDialog.getLatestDialog()).getWebTitle());
        ShadowDialog.getLatestDialog().dismiss();

        // A page that allows sharing gets the share button, which shares the page itself.
        command(page, "pageReady", "{\"title\":\"活动页\",\"share\":true}");
        page.findViewById(R.id.bar_menu_share_id).performClick();
        assertTrue(AppHost.runUntil(ShareAndVoteTest::sheetShown, 8000));
        // The button shares the loaded page URL, query included, together with the title from
        // pageReady.
        assertEquals("https://m.internship.example/activity/7?client=android",
                ShareAndVoteTest.sharedItem(ShadowDialog.getLatestDialog()).getWebUrl());
        assertEquals("活动页", ShareAndVoteTest.sharedItem(ShadowDialog.getLatestDialog()).getWebTitle());
    }

    @Test
    public void deleteCommandClosesTheProfileWithTheDeletedFriendResult() {
        FragmentActivity page = page("https://m.campus-chat.example/chat/user-info?id=201");
        // accept leaves the screen open. Only delete finishes it, with RESULT_OK and deletefriend
        // set to 1; the default of 0 in the lookup would mean the extra was missing.
        command(page, "accept", "{}");
        assertFalse(page.isFinishing());
        command(page, "delete", "{}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("deletefriend", 0));
    }

    @Test
    public void backWalksTheWebHistoryBeforeClosing() {
        FragmentActivity page = page("https://m.internship.example/discover?client=android");
        // The engine's part: the first page, then a link followed inside it.
        shadowOf(web(page)).pushEntryToHistory("https://m.internship.example/discover?client=android");
        shadowOf(web(page)).pushEntryToHistory("https://m.internship.example/discover/2?client=android");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        page.findViewById(R.id.top_bar_left_text_title_id).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void outsideLinkToAnItemOpensItsDetailAndCloses() {
        // The k parameter carries an app item link. During setup the screen starts
        // ItemDetailActivity for it and finishes itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("taldatix://open?k=jobapp://xjh/20001"));
        intent.setClass(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        Activity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
