package com.pribevel.wechatrestore.constants;

/**
 * Server config keys with the value used when the server sends none.
 */
public enum SysConfigEnum {
    /** Hides Alipay on the purchase screen. */
    DISABLE_ALIPAY("disable_alipay", "false"),
    /** WeChat app id; WeChat Pay is offered only when it is set. */
    WX_APPID("wx_appid", ""),
    /** Charging is on: the purchase checks apply. */
    IS_CHARGE("is_charge", "true");

    private final String keyName;
    private final String value;

    SysConfigEnum(String keyName, String value) {
        this.keyName = keyName;
        this.value = value;
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * The default value.
     */
    public String getValue() {
        return value;
    }

    /**
     * The default value as a number, 0 when it is not one.
     */
    public int getValueInt() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getValueBoolean() {
        return Boolean.parseBoolean(value);
    }
}
