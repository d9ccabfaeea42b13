/*
 * Event type with no fields and no behaviour of its own; only its type is meaningful.
 */
package com.taldatix.shixi.tools.event;

/**
 * 无意义的事件
 */


public class SignalEvent {

    public SignalEvent() {
    }
}
