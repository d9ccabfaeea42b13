/*
 * Tests WeChat login by building WXEntryActivity with a reply intent shaped like WeChat's,
 * carrying a code the test server issued for a union id. An unbound union id leads to the
 * phone-binding screen; once bound, the next reply for the same union id goes straight home as
 * that phone's user. A phone new to the server must also complete the personal info before home,
 * and chat then logs in as that user. A cancelled reply or an unknown code must log nobody in.
 * Each test starts logged out, with no recorded starts.
 */
package com.taldatix.shixi.account_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** WeChat login: WXEntryActivity gets WeChat's SendAuth reply; an unbound WeChat binds a phone, a bound one goes home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatLoginTest extends Steps {

    /** Plays WeChat: its reply intent to the app's WXEntryActivity, as WeChat sends it after the user's choice. */
    private static Activity wechatReplies(String code, int errCode) {
        // The response carries the server-issued code, a fixed state and the error code that
        // selects cancel or success.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "taldatix_wx_login";
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response's own fields into the extras; the keys below are added next
        // to them in the same bundle.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = Build.VERSION.SDK_INT;
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdk);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putInt("_wxapi_command_type", resp.getType());
        // An explicit intent to the app's entry activity, so no resolution of a WeChat component
        // is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        // setup() runs create, start and resume, so the reply is handled while the activity is
        // built and the caller can check its results at once.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void unboundWechatBindsThePhoneThenTheNextWechatLoginGoesStraightHome() throws Exception {
        // The first reply for "union-demo" finds no bound phone, so the app opens the binding
        // screen instead of home.
        Activity entry = wechatReplies(server.issueWechatCode("union-demo"), BaseResp.ErrCode.ERR_OK);
        Activity bind = Steps.follow(entry, ModuleDetailActivity.class);
        assertTrue(AppHost.runUntil(() -> Steps.shown(bind, R.id.phone_number_edit_id), 3000));
        Steps.type(bind, R.id.phone_number_edit_id, "13800138000");
        // The phone may already hold a code from earlier logins, so the wait below asks for one
        // different from this.
        String before = server.lastCode("13800138000");
        Steps.tap(bind, R.id.get_code_btn_id);
        Steps.type(bind, R.id.code_edit_id, Steps.code(server, "13800138000", before));
        Steps.tap(bind, R.id.continue_btn_id);
        assertTrue("home; toast: " + Steps.toast(),
                AppHost.runUntil(() -> Steps.started(bind, HomeActivity.class) != null, 8000));

        // Logging out and forgetting the starts makes the checks below see only the second WeChat
        // login.
        LoginManager.getInstance().logout();
        Steps.forgetStarted();
        Activity again = wechatReplies(server.issueWechatCode("union-demo"), BaseResp.ErrCode.ERR_OK);
        assertTrue(AppHost.runUntil(() -> Steps.started(again, HomeActivity.class) != null, 8000));
        assertNull(Steps.started(again, ModuleDetailActivity.class));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // The second login is the account of the phone bound above.
        assertEquals("10001", LoginManager.getInstance().getUser().getUserId());
    }

    @Test
    public void aNewPhoneBoundToWechatCompletesItsProfileBeforeGoingHome() throws Exception {
        // Waiting past the splash's delayed step keeps it from acting on the login this test
        // makes.
        Steps.loginForm();
        Activity entry = wechatReplies(server.issueWechatCode("union-new"), BaseResp.ErrCode.ERR_OK);
        Activity bind = Steps.follow(entry, ModuleDetailActivity.class);
        assertTrue(AppHost.runUntil(() -> Steps.shown(bind, R.id.phone_number_edit_id), 3000));
        Steps.type(bind, R.id.phone_number_edit_id, "13955550001");
        Steps.tap(bind, R.id.get_code_btn_id);
        Steps.type(bind, R.id.code_edit_id, Steps.code(server, "13955550001", null));
        Steps.tap(bind, R.id.continue_btn_id);
        // A phone new to the server gets the personal-info form on the same screen, and home must
        // not have started yet.
        assertTrue(AppHost.runUntil(() -> Steps.shown(bind, R.id.realname_edit_id), 8000));
        assertNull(Steps.started(bind, HomeActivity.class));
        Steps.completePersonalInfo((FragmentActivity) bind, "赵强", "武汉大学", "zhaoqiang@example.com");
        assertTrue("home; toast: " + Steps.toast(),
                AppHost.runUntil(() -> Steps.started(bind, HomeActivity.class) != null, 8000));
        // Chat must also be logged in as the new user once profile completion has led home.
        Steps.chatLoggedInAsTheUser();
    }

    @Test
    public void aCancelledOrUnknownWechatReplyLogsNobodyIn() throws Exception {
        // A cancel with no code fails without reaching the server, so the toast and finish are
        // checked with no wait.
        Activity cancelled = wechatReplies(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("登录失败", Steps.toast());
        assertTrue(cancelled.isFinishing());

        // ERR_OK with a code the server never issued must be refused by the server, so only its
        // failure toast follows.
        Activity unknown = wechatReplies("not-issued-by-wechat", BaseResp.ErrCode.ERR_OK);
        assertTrue(AppHost.runUntil(() -> Steps.toastIs("验证失败"), 8000));
        assertNull(Steps.started(unknown, ModuleDetailActivity.class));
        assertNull(Steps.started(unknown, HomeActivity.class));
        assertTrue(!LoginManager.getInstance().isLoggedIn());
    }
}
