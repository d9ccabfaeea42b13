/*
 * Event type with no parameters; it holds no state and defines no behaviour.
 */
package com.taldatix.shixi.tools.event;

/**
 * 无参事件
 */

public class MarkerEvent {
    public MarkerEvent() {
    }
}
