/*
 * An image message whose URL is its content, plus one list shared by all instances that collects
 * shown images for preview.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/** An image message; its content is the image URL. Shown images are collected for preview. */
public class ImageMessage extends MessageEntity {
    /**
     * Guarded by the synchronized static methods. contains relies on identity, since MessageEntity
     * does not override equals.
     */
    private static final List<ImageMessage> imageMessageList = new ArrayList<>();

    public ImageMessage() {
        msgType = MSG_TYPE_IMAGE;
    }

    public String getUrl() {
        return content;
    }

    public static synchronized void addToImageMessageList(ImageMessage message) {
        if (!imageMessageList.contains(message)) {
            imageMessageList.add(message);
        }
    }

    public static synchronized List<ImageMessage> getImageMessageList() {
        // Returns a copy, so callers can iterate it while others add.
        return new ArrayList<>(imageMessageList);
    }

    public static synchronized void clearImageMessageList() {
        imageMessageList.clear();
    }
}
