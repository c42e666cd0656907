package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A video message: the .mp4 and its .jpg thumbnail under the user's video folder.
 */
public class VideoContent extends MessageContent {

    private String name;
    /**
     * Paths stay null until set. Setters return this for chaining.
     */
    private String imgPath;
    private String videoPath;
    /**
     * The thumbnail size stays 0 until set, so anything sizing a view from it must allow for 0.
     */
    private int imgWidth;
    private int imgHeight;

    public VideoContent setName(String name) {
        this.name = name;
        return this;
    }

    public String getImgPath() {
        return imgPath;
    }

    public VideoContent setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public VideoContent setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public VideoContent setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
        return this;
    }

    public VideoContent setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
        return this;
    }
}
