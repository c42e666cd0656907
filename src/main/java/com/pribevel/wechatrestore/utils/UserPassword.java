package com.pribevel.wechatrestore.utils;

/**
 * Saved login credentials.
 */
public class UserPassword {
    private String userName;
    private String password;

    /**
     * Either value may be null; nothing here checks them.
     */
    public UserPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
