package com.brivazo.tt.imservice.event;

/** Login state of the chat service, posted on EventBus whenever it changes. */
public enum LoginEvent {
    NONE,
    LOGINING,
    LOGIN_OK,
    LOCAL_LOGIN_SUCCESS,
    LOGIN_AUTH_FAILED,
    LOGIN_INNER_FAILED,
    LOGIN_OUT
}
