package com.brivazo.tt.utils;

import android.content.Context;

/** Opens the chat screen of a session (same as helper.ChatLauncher.startChat). */
public class ChatLauncher {
    public static void openChat(Context context, String sessionKey) {
        com.brivazo.tt.helper.ChatLauncher.startChat(context, sessionKey);
    }
}
