package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.constants.TimeUnitEnum;

import java.util.Calendar;
import java.util.Date;

/**
 * Time arithmetic relative to now.
 */
public class TimeUtils {

    /**
     * Now plus amount units, e.g. (1, DAY) is this time tomorrow.
     */
    public static Date getTimeAfterNow(int amount, TimeUnitEnum unit) {
        Calendar cal = Calendar.getInstance();
        switch (unit) {
            case DAY:
                // Adding days carries into the month and year as needed, and a negative amount
                // goes back.
                cal.add(Calendar.DATE, amount);
                break;
        }
        return cal.getTime();
    }
}
