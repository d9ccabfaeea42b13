/*
 * Drives the chat login in two steps. The login server's answer names the message server, and the
 * message server then trades the user id and auth for a session token and the user's chat profile.
 * On success it resets the reconnect state and starts reloads of contacts, groups and sessions;
 * logout clears all of this. loginStatus gates every login callback, so answers arriving after the
 * state has left LOGINING are ignored. The credentials are saved in SystemConfigSp so relogin can
 * resume after a restart.
 */
package com.brivazo.tt.imservice.manager;

import android.text.TextUtils;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Login to the chat service. The login server (SystemConfigSp LOGINSERVER) names the message
 * server; the message server checks the user's id and auth token of the main server and answers
 * with a session token used by every later call. Progress is posted as LoginEvent, failures to
 * reach the servers as SocketEvent.
 */
public class IMLoginManager {
    private static IMLoginManager instance;

    /**
     * Moves from NONE to LOGINING, then to LOGIN_OK, LOGIN_AUTH_FAILED or LOGIN_INNER_FAILED, and
     * to LOGIN_OUT on logout.
     */
    private LoginEvent loginStatus = LoginEvent.NONE;
    private String loginUserId;
    private String loginAuth;
    private String msgServer = "";
    private String token = "";
    private int loginId;
    private UserEntity loginInfo;
    /**
     * Cleared by logout and by setAutoLogin(false), and set again by login. relogin acts only
     * while it is true.
     */
    private boolean autoLogin = true;

    public static synchronized IMLoginManager getInstance() {
        if (instance == null) {
            instance = new IMLoginManager();
        }
        return instance;
    }

    public void login(String userId, String auth) {
        loginUserId = userId;
        loginAuth = auth;
        autoLogin = true;
        // Saved before the attempt, so relogin can reuse them even if this attempt fails.
        SystemConfigSp.getInstance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_USER_ID, userId);
        SystemConfigSp.getInstance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_AUTH, auth);
        loginStatus = LoginEvent.LOGINING;
        String loginServer = SystemConfigSp.getInstance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER);
        if (TextUtils.isEmpty(loginServer)) {
            // With no login server configured, the attempt fails at once as a socket failure,
            // which also notifies the reconnect manager.
            onSocketFailure(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            return;
        }
        IMRequest.send(loginServer, null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops a late answer, such as one arriving after logout has set LOGIN_OUT.
                if (loginStatus != LoginEvent.LOGINING) {
                    return;
                }
                String server = response.optString("msg_server");
                if (response.optInt("code", -1) != 0 || TextUtils.isEmpty(server)) {
                    onSocketFailure(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
                    return;
                }
                msgServer = server;
                loginMsgServer();
            }

            @Override
            public void onError() {
                onSocketFailure(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }
        });
    }

    private void loginMsgServer() {
        // Cleared first, so a failed attempt leaves no token from an earlier login.
        token = "";
        String url = IMRequest.url("login", "user_id", loginUserId, "auth", loginAuth);
        IMRequest.send(url, null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                if (loginStatus != LoginEvent.LOGINING) {
                    return;
                }
                int code = response.optInt("code", -1);
                JSONObject user = response.optJSONObject("user");
                if (code == 0 && user != null) {
                    token = response.optString("token");
                    loginInfo = new UserEntity(user);
                    // The chat id comes from the profile the server returns, not from the user id
                    // passed to login.
                    loginId = loginInfo.getPeerId();
                    loginStatus = LoginEvent.LOGIN_OK;
                    // The reconnect state is reset before LOGIN_OK is posted. The reloads start
                    // only once the token and login id are in place.
                    IMReconnectManager.getInstance().reset();
                    EventBus.getDefault().post(LoginEvent.LOGIN_OK);
                    ContactManager.getInstance().reloadContacts();
                    IMGroupManager.getInstance().reloadGroups();
                    SessionManager.getInstance().loadSessions();
                } else {
                    // Code 1 means the auth was rejected. Any other code, or a success without a
                    // user, counts as an internal failure.
                    loginStatus = code == 1 ? LoginEvent.LOGIN_AUTH_FAILED : LoginEvent.LOGIN_INNER_FAILED;
                    EventBus.getDefault().post(loginStatus);
                }
            }

            @Override
            public void onError() {
                onSocketFailure(SocketEvent.CONNECT_MSG_SERVER_FAILED);
            }
        });
    }

    private void onSocketFailure(SocketEvent event) {
        // Only an attempt in progress fails, so each attempt reports one failure and later errors
        // for it are ignored.
        if (loginStatus != LoginEvent.LOGINING) {
            return;
        }
        loginStatus = LoginEvent.LOGIN_INNER_FAILED;
        IMReconnectManager.getInstance().onFailure();
        EventBus.getDefault().post(event);
    }

    /** Logs in again with the last user and auth (kept across restarts), unless logged out since. */
    public void relogin() {
        if (TextUtils.isEmpty(loginUserId)) {
            // Falls back to the saved pair when memory holds none, as after a restart.
            loginUserId = SystemConfigSp.getInstance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_USER_ID);
            loginAuth = SystemConfigSp.getInstance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_AUTH);
        }
        if (autoLogin && !TextUtils.isEmpty(loginUserId)) {
            login(loginUserId, loginAuth);
        }
    }

    /** False keeps relogin from logging in again (set before a logout). */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** Ends the chat session on the server and clears everything held for the user. */
    public void logout() {
        // The server is told only when a session exists, and the answer to the request is ignored.
        if (loginStatus == LoginEvent.LOGIN_OK) {
            IMRequest.send(IMRequest.url("logout"), null, new IMRequest.Callback() {
                @Override
                public void onResponse(JSONObject response) {
                }

                @Override
                public void onError() {
                }
            });
        }
        IMMessageManager.getInstance().stopReceiving();
        // Clearing autoLogin and the saved pair keeps relogin from logging back in.
        autoLogin = false;
        loginUserId = null;
        loginAuth = null;
        SystemConfigSp.getInstance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_USER_ID, null);
        SystemConfigSp.getInstance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGIN_AUTH, null);
        token = "";
        loginId = 0;
        loginInfo = null;
        ContactManager.getInstance().reset();
        IMGroupManager.getInstance().reset();
        SessionManager.getInstance().reset();
        UnreadMsgManager.getInstance().reset();
        DBInterface.instance().clear();
        // The status is set only after all state is cleared, and LOGIN_OUT is posted last, so
        // subscribers see the cleared state.
        loginStatus = LoginEvent.LOGIN_OUT;
        EventBus.getDefault().post(LoginEvent.LOGIN_OUT);
    }

    public LoginEvent getLoginStatus() {
        return loginStatus;
    }

    public boolean isLoginSuccess() {
        return loginStatus == LoginEvent.LOGIN_OK;
    }

    public boolean isLoggedIn() {
        return loginStatus == LoginEvent.LOGIN_OK;
    }

    /** The chat user id of the logged-in user (0 when not logged in). */
    public int getLoginId() {
        return loginId;
    }

    public UserEntity getLoginInfo() {
        return loginInfo;
    }

    public String getMsgServer() {
        return msgServer;
    }

    public String getToken() {
        return token;
    }
}
