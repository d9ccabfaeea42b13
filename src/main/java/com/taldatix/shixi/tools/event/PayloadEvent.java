/*
 * Pairs an arbitrary payload object with an integer code, both kept in public, mutable fields.
 */
package com.taldatix.shixi.tools.event;

/**
 * 带参事件
 * 内容由 Event 的载荷携带
 */

public class PayloadEvent {
    public Object payload;
    public int code;

    public PayloadEvent(Object payload, int code) {
        this.payload = payload;
        this.code = code;
    }
}
