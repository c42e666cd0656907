package com.pribevel.wechatrestore.constants;

/**
 * Units for time offsets such as "one day from now".
 */
public enum TimeUnitEnum {
    DAY
}
