package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;

/** A text message; its content is plain text or a JSON body such as a resume invitation. */
public class TextMessage extends MessageEntity {
    public TextMessage() {
        msgType = MSG_TYPE_TEXT;
    }

    public static TextMessage build(int fromId, int toId, int sessionType, String text) {
        TextMessage message = new TextMessage();
        message.fromId = fromId;
        message.toId = toId;
        message.sessionType = sessionType;
        message.content = text;
        message.created = (int) (System.currentTimeMillis() / 1000);
        message.status = STATUS_SENDING;
        return message;
    }
}
