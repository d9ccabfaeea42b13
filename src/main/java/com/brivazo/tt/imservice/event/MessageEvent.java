/*
 * Tells EventBus subscribers how a history load or a send turned out for one session, named by its
 * session key, with the message concerned. The event and key are fixed; the message field is not
 * final.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.MessageEntity;

/** Results of history loads and sends for one session, posted on EventBus. */
public class MessageEvent {
    public enum Event {
        HISTORY_MSG_OBTAIN,
        ACK_SEND_MESSAGE_OK,
        ACK_SEND_MESSAGE_FAILURE
    }

    private final Event event;
    private final String sessionKey;
    private MessageEntity message;

    public MessageEvent(Event event, String sessionKey, MessageEntity message) {
        this.event = event;
        this.sessionKey = sessionKey;
        this.message = message;
    }

    public Event getEvent() {
        return event;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public MessageEntity getMessage() {
        return message;
    }
}
