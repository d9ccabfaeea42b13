package com.brivazo.tt.imservice.event;

/** A message that arrived for the user, posted on EventBus; object is the MessageEntity. */
public class PriorityEvent {
    public enum Event {
        MSG_RECEIVED_MESSAGE
    }

    public Object object;
    public Event event;

    public PriorityEvent(Event event, Object object) {
        this.event = event;
        this.object = object;
    }
}
