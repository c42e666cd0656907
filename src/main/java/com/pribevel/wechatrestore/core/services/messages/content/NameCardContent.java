package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A contact card: a username starting "gh_" is an official account's card.
 */
public class NameCardContent extends MessageContent {

    /**
     * Every setter returns this, so a card can be filled in one chained expression. Fields not set
     * stay null.
     */
    private String bigheadimgurl;
    private String smallheadimgurl;
    private String username;
    private String nickname;
    private String province;
    private String city;

    public NameCardContent setBigheadimgurl(String bigheadimgurl) {
        this.bigheadimgurl = bigheadimgurl;
        return this;
    }

    public String getSmallheadimgurl() {
        return smallheadimgurl;
    }

    public NameCardContent setSmallheadimgurl(String smallheadimgurl) {
        this.smallheadimgurl = smallheadimgurl;
        return this;
    }

    /**
     * Null until setUsername is called, so a test for the "gh_" prefix has to check for null
     * first.
     */
    public String getUsername() {
        return username;
    }

    public NameCardContent setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public NameCardContent setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public NameCardContent setProvince(String province) {
        this.province = province;
        return this;
    }

    public NameCardContent setCity(String city) {
        this.city = city;
        return this;
    }
}
