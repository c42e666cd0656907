package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A red envelope: the sender side shows sendertitle/senderdesc, the receiver side
 * receivertitle/receiverdesc.
 */
public class RedEnvelopContent extends MessageContent {

    /**
     * Every field stays null until its setter is called. Setters return this for chaining.
     */
    private String iconUrl;
    /**
     * Both the receiver pair and the sender pair are kept, because which pair is shown depends on
     * the message's direction, not on which pair is present.
     */
    private String receivertitle;
    private String receiverdesc;
    private String sendertitle;
    private String senderdesc;
    private String sceneid;
    private String scenetext;

    public String getIconUrl() {
        return iconUrl;
    }

    public RedEnvelopContent setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getReceivertitle() {
        return receivertitle;
    }

    public RedEnvelopContent setReceivertitle(String receivertitle) {
        this.receivertitle = receivertitle;
        return this;
    }

    public String getReceiverdesc() {
        return receiverdesc;
    }

    public RedEnvelopContent setReceiverdesc(String receiverdesc) {
        this.receiverdesc = receiverdesc;
        return this;
    }

    public String getSendertitle() {
        return sendertitle;
    }

    public RedEnvelopContent setSendertitle(String sendertitle) {
        this.sendertitle = sendertitle;
        return this;
    }

    public String getSenderdesc() {
        return senderdesc;
    }

    public RedEnvelopContent setSenderdesc(String senderdesc) {
        this.senderdesc = senderdesc;
        return this;
    }

    /**
     * Stored as given. No getter reads sceneid or scenetext back.
     */
    public RedEnvelopContent setSceneid(String sceneid) {
        this.sceneid = sceneid;
        return this;
    }

    public RedEnvelopContent setScenetext(String scenetext) {
        this.scenetext = scenetext;
        return this;
    }
}
