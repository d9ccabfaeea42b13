/*
 * Notifies EventBus subscribers of unread-count changes, optionally with the affected session's
 * unread entry.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.imservice.entity.UnreadEntity;

/** Unread-count changes, posted on EventBus. */
public class UnreadEvent {
    public enum Event {
        UNREAD_MSG_LIST_OK,
        UNREAD_MSG_RECEIVED,
        SESSION_READED_UNREAD_MSG
    }

    public Event event;
    public UnreadEntity entity;

    /**
     * Leaves entity null, as ContactManager does when it posts UNREAD_MSG_LIST_OK after a contact
     * reload.
     */
    public UnreadEvent(Event event) {
        this.event = event;
    }

    public UnreadEvent(Event event, UnreadEntity entity) {
        this.event = event;
        this.entity = entity;
    }
}
