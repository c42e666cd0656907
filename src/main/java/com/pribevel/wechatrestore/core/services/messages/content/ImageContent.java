package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An image message: paths of the thumbnail and of the full image (the thumbnail when no full image
 * is found) with their sizes. Paths start as "" so a message without an image file still binds.
 */
public class ImageContent extends MessageContent {

    private String thumbPath = "";
    /**
     * Equals thumbPath when no full image was found, so compare the two paths to know whether a
     * full image exists.
     */
    private String bigImgPath = "";
    /**
     * All sizes stay 0 until set.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int bigWidth;
    private int bigHeight;

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Accepts null, which undoes the "" default.
     */
    public ImageContent setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public ImageContent setBigImgPath(String bigImgPath) {
        this.bigImgPath = bigImgPath;
        return this;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public ImageContent setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        return this;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public ImageContent setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        return this;
    }

    public int getBigWidth() {
        return bigWidth;
    }

    public ImageContent setBigWidth(int bigWidth) {
        this.bigWidth = bigWidth;
        return this;
    }

    public int getBigHeight() {
        return bigHeight;
    }

    public ImageContent setBigHeight(int bigHeight) {
        this.bigHeight = bigHeight;
        return this;
    }
}
