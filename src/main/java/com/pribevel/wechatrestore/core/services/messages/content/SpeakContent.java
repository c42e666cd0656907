package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A voice message: fileName is the message's imgPath, filePath the .amr found under voice2, and
 * voiceLength the length in milliseconds.
 */
public class SpeakContent extends MessageContent {

    /**
     * Paths stay null until set. Setters return this for chaining.
     */
    private String fileName;
    private String filePath;
    /**
     * In milliseconds, so 2.5 seconds of audio is 2500. A length that was never set stays 0.
     */
    private long voiceLength;

    public String getFileName() {
        return fileName;
    }

    public SpeakContent setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public SpeakContent setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public SpeakContent setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
        return this;
    }
}
