/*
 * Receives the WeChat SDK's login and sharing results and turns a successful login into an app
 * session. The SDK object is created in onCreate and given each incoming intent, which it
 * dispatches to onReq or onResp. A granted auth code is exchanged for an access token and open id,
 * these fetch the user's union id, and the union id drives a session login whose result picks the
 * next screen. Share results and denied or cancelled logins only show a toast.
 */
package com.taldatix.shixi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.ModuleDetailActivity;
import com.taldatix.shixi.api.request.AccessTokenRequest;
import com.taldatix.shixi.api.request.UserInfoRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI wxApi;

    private void openModuleDetail() {
        Intent intent = new Intent(this, ModuleDetailActivity.class);
        intent.putExtra("ACTIONCEODE", 6);
        startActivity(intent);
        finish();
    }

    private void requestAccessToken(String code) {
        AccessTokenRequest.AccessTokenRequestBuilder builder = new AccessTokenRequest.AccessTokenRequestBuilder();
        builder.setCode(code);
        builder.setAppId("YOUR_WECHAT_APP_ID");
        builder.setSecret("YOUR_WECHAT_APP_SECRET");
        // Marks the exchange as an authorization-code grant, matching the code taken from the
        // SDK's auth response.
        builder.setGrantTypeAuthorizationCode();
        builder.setListener(new AccessTokenRequest.AccessTokenCallback() {
            @Override
            public void onError(String result) {
                CommonUtils.showToast(result, WXEntryActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Missing fields become empty strings, so the user-info request still goes out
                // rather than failing here.
                String accessToken = CommonUtils.optString(result, "access_token", "");
                String openId = CommonUtils.optString(result, "openid", "");
                // 获取用户信息
                fetchUserInfo(accessToken, openId);
            }
        });
        builder.asBase().send();
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("isSkip", true);

        startActivity(intent);

        finish();
    }

    private void loginWithUnionId(final String unionId) {
        // The union id is stored on the user before the login call, so it is in place however the
        // login ends.
        LoginManager.getInstance().getUser().setExtraInfo(unionId);
        LoginManager.getInstance().loginWithSession(unionId, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(Object resp) {
                // Checked in order: without a bound phone the user goes to the detail screen with
                // action 6. If the info flag is missing, openLogin runs. Only a user who passes
                // both checks reaches home. A failed login also opens the detail screen.
                if (!LoginManager.getInstance().getUser().isPhoneBound()) {
                    openModuleDetail();
                } else if (!LoginManager.getInstance().getUser().isInfoFlag()) {
                    // 跳转到登录界面
                    openLogin();
                } else {
                    openHome();
                }
            }

            @Override
            public void onFailure(Object error) {
                openModuleDetail();
            }
        });
    }

    private void openLogin() {
        // Unlike openModuleDetail, this goes through CommonUtils and passes no action code here.
        CommonUtils.openModuleDetail(this);

        finish();
    }

    public void fetchUserInfo(String accessToken, String openId) {
        UserInfoRequest.UserInfoRequestBuilder builder = new UserInfoRequest.UserInfoRequestBuilder();
        builder.setAccessToken(accessToken);
        builder.setOpenId(openId);
        // The user-info response reuses the access-token callback type.
        builder.setListener(new AccessTokenRequest.AccessTokenCallback() {
            @Override
            public void onError(String result) {
                CommonUtils.showToast(result, WXEntryActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                String unionId = CommonUtils.optString(result, "unionid", "");
                // Without a union id, no session login is tried and the screen closes after the
                // toast.
                if (TextUtils.isEmpty(unionId)) {
                    CommonUtils.showToast("验证失败", WXEntryActivity.this);
                    finish();
                } else {
                    loginWithUnionId(unionId);
                }
            }
        });
        builder.asBase().send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";// 设为自己的appid

        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APPID, false);

        // The SDK dispatches the launching intent to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when this activity is reused for
        // a later callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not handled; the screen only closes.
        finish();
    }

    // app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp resp) {
        // Only denied, cancelled and success codes are handled; any other code reaches finish with
        // no message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A denial or cancel is reported as a share failure for send-message responses and
                // as a login failure otherwise.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
                    // 分享
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                }

                break;
            case BaseResp.ErrCode.ERR_OK:
                if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
                    // The cast holds because the type check above confirms an auth response.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    String code = sendResp.code;
                    // 请求token, 登录逻辑写在请求成功回调里
                    requestAccessToken(code);
                } else {
                    // 分享
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs on every path, including right after the token request starts, so that request's
        // callbacks can arrive after this call.
        finish();
    }
}
