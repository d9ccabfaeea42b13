package com.brivazo.tt.imservice.event;

/** Failures reaching the message server, posted on EventBus. */
public enum SocketEvent {
    REQ_MSG_SERVER_ADDRS_FAILED,
    CONNECT_MSG_SERVER_FAILED
}
