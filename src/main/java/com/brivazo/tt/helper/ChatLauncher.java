package com.brivazo.tt.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.ui.activity.ChatActivity;
import com.taldatix.shixi.R;

/** Opens the chat screen of a session and words chat login failures. */
public class ChatLauncher {
    public static final String KEY_SESSION_KEY = "key_session_key";

    /** The string resource telling the user why the chat login failed. */
    public static int getLoginErrorTip(LoginEvent event) {
        switch (event) {
            case LOGIN_AUTH_FAILED:
                return R.string.chat_login_error_auth;
            case LOGIN_INNER_FAILED:
                return R.string.chat_login_error_inner;
            default:
                return R.string.chat_login_error_unknown;
        }
    }

    public static void startChat(Context context, String sessionKey) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_SESSION_KEY, sessionKey);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
