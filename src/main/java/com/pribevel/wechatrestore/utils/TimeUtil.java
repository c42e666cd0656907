/*
 * Formats, parses and shifts date and time strings in fixed patterns, and counts down to the next
 * slot of a five-minute grid. Each format method builds a new SimpleDateFormat, so no formatter
 * instance is shared between calls or threads. nextTermLastTime reads the clock as HH:mm:ss, picks
 * a branch through isKaijiangShijian and returns seconds, which nextTermLastTimeToMMSS renders as
 * mm:ss or HH:mm:ss. changeFullTime and change move a timestamp's minute onto the same grid of
 * minutes ending in 2 or 7.
 */
package com.pribevel.wechatrestore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static SimpleDateFormat formatYYYYMMDD(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format;
    }

    public static SimpleDateFormat formatYYYYMMDDHHMMSS(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format;
    }

    public static SimpleDateFormat formatHHMMSS(){
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        return format;
    }

	public static SimpleDateFormat formatHHMMSS2(){
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format;
	}






    /**
     * Returns the input unchanged when it does not parse as yyyy-MM-dd; otherwise Calendar.add
     * rolls across month and year ends, and a negative offset moves back.
     */
    public static String dayOf(String now,int offset){
        Date date= null;
        try {
            date = formatYYYYMMDD().parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
            return now;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.DATE, offset);
        return formatYYYYMMDD().format(cal.getTime());
    }

    /**
     * Unlike dayOf, a malformed input is not caught here and the ParseException reaches the
     * caller.
     */
    public static String minuteOf(String now,int offset) throws Exception{
        Date date=formatYYYYMMDDHHMMSS().parse(now);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, offset);
        return formatYYYYMMDDHHMMSS().format(cal.getTime());
    }

    public static long dayToLong(String date) throws Exception{
        return formatYYYYMMDD().parse(date).getTime();
    }

	/**
	 * Yields -1 for an unparseable string, so callers must test for it before comparing times.
	 */
	public static long timeToLong(String dateTime){
		try {
			return formatYYYYMMDDHHMMSS().parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
	}

    /**
     * The date parses to local midnight, so today's date gives false and only later days give
     * true.
     */
    public static boolean afterToday(String date) throws Exception{
        Date now=new Date(System.currentTimeMillis());
        return dayToLong(date)-now.getTime()>0;
    }

    public static String currentYYYYMMDD(){
        return formatYYYYMMDD().format(new Date(System.currentTimeMillis()));
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss的具体时间修改为指定时间点
     */
    public static String changeFullTime(String yyyyMMDD,String datetime){
        // Anything other than exactly one space, for example a date with no time, is returned as
        // given.
        String[] strs = datetime.split(" ");
        if(strs.length!=2){
            return datetime;
        }

        String mmdd=strs[0];
        String hhmmss=strs[1];

        String[] split = hhmmss.split(":");
        // Keeps the hour, rounds the minute up to the grid and forces seconds to 30: "x 12:44:10"
        // with "D" becomes "D 12:47:30"; a non-numeric minute throws NumberFormatException.
        if(split.length>=2){
            split[1]=change(split[1]);
            return yyyyMMDD+" "+split[0]+":"+split[1]+":30";
        }else{
            return yyyyMMDD+" "+hhmmss;
        }
    }

    /**
     * Minutes strictly between grid points move up to the next one (44 becomes 47, 1 becomes 2),
     * while 0, grid values such as 52, and 58 or 59 stay as they are.
     */
    private static String change(String minutes) {
        Integer i = Integer.valueOf(minutes);
        if(i<57&&i>52){
            i=57;
        }else if(i<52&&i>47){
            i=52;
        }else if(i<47&&i>42){
            i=47;
        }else if(i<42&&i>37){
            i=42;
        }else if(i<37&&i>32){
            i=37;
        }else if(i<32&&i>27){
            i=32;
        }else if(i<27&&i>22){
            i=27;
        }else if(i<22&&i>17){
            i=22;
        }else if(i<17&&i>12){
            i=17;
        }else if(i<12&&i>7){
            i=12;
        }else if(i<7&&i>2){
            i=7;
        }else if(i<2&&i>0){
            i=2;
        }
        return String.format("%02d",i);
    }

    /**
     * 根据秒的时间戳，获取格式化日期（yyyy-MM-dd HH:mm:ss）
     * @return 日期（yyyy-MM-dd HH:mm:ss）
     */
    public static String dayOfSeconds(String seconds){
        Long aLong = Long.valueOf(seconds);
        // Converts seconds to milliseconds for Date; a non-numeric string throws
        // NumberFormatException.
        aLong*=1000;
        return formatYYYYMMDDHHMMSS().format(new Date(aLong));
    }

    /**
     * 根据毫秒的时间戳，获取格式化日期（yyyy-MM-dd HH:mm:ss）
     * @return 日期（yyyy-MM-dd HH:mm:ss）
     */
    public static String dayOfMs(String millions){
        Long aLong = Long.valueOf(millions);
        return formatYYYYMMDDHHMMSS().format(new Date(aLong));
    }

    /**
     * 当前时间的日期字符串（yyyy-MM-dd HH:mm:ss）
     */
    public static String currentYYYYMMDDHHMMSS(){
        return formatYYYYMMDDHHMMSS().format(new Date(System.currentTimeMillis()));
    }
    public static String currentHHMMSS(){
        return formatHHMMSS().format(new Date(System.currentTimeMillis()));
    }

    /**
     * 当前时间的时间字符串（HH:mm:ss）
     */
    public static String currentHHMMSS2(){
        return formatHHMMSS2().format(new Date(System.currentTimeMillis()));
    }

    /**
     * 开奖倒数(距离结束)
     */
    public static String nextTermLastTimeToMMSS(){
        int remaining = nextTermLastTime();
        return nextTermLastTimeToMMSS(remaining);
    }

    /**
     * At 3600 seconds or more the result is HH:mm:ss, below that mm:ss, with negative parts shown
     * as 00: 150 gives "02:30" and 4020 gives "01:07:00".
     */
    public static String nextTermLastTimeToMMSS(int remaining){
        String result=null;
        if(remaining>=3600){//小时
            int r1=remaining/3600;//时
            remaining=remaining-r1*3600;//剩余时间
            int r2=remaining/60;//分
            int r3=remaining%60;//秒
            r2=r2<0?0:r2;
            r3=r3<0?0:r3;
            r1=r1<0?0:r1;
            result = String.format("%02d:%02d:%02d", r1,r2,r3);
        }else{//分钟
            int r1=remaining/60;//分
            int r2=remaining%60;//秒
            r2=r2<0?0:r2;
            r1=r1<0?0:r1;
            result = String.format("%02d:%02d", r1,r2);
        }
        return result;
    }

    /**
     * 下期开奖时间(距离结束)
     */
    public static int nextTermLastTime(){
        String time = currentHHMMSS2();
        return nextTermLastTime(time);
    }

    public static int nextTermLastTime(String time){
        String[] ps = time.split(":");
        // n1 packs minutes and seconds as one number for the range checks ("12:44:30" gives 4430),
        // while n2 is the same offset in seconds (2670).
        Integer n1=Integer.valueOf(ps[1]+ps[2]);
        Integer n2=Integer.valueOf(ps[1])*60+Integer.valueOf(ps[2]);

        int i=0;
        // The branch is chosen from the current clock, not from the time argument.
        if(isKaijiangShijian()){
            // From 57:01 to 59:59, 3599-n2 counts to the hour's last second and 120 more seconds
            // are added: 58:00 gives 119+120=239.
            if(n1<=5959&&n1>5700){
                int t=3599-n2;
                i=t+60*2;
            }else if(n1<=5700&&n1>5200){
                int t=60*(60-3)-n2;
                i=t;
            }else if(n1<=5200&&n1>4700){
                int t=60*(60-8)-n2;
                i=t;
            }else if(n1<=4700&&n1>4200){
                // Each band counts to its grid minute: 44:30 gives 60*47-2670=150 seconds to
                // 47:00.
                int t=60*(60-13)-n2;
                i=t;
            }else if(n1<=4200&&n1>3700){
                int t=60*(60-18)-n2;
                i=t;
            }else if(n1<=3700&&n1>3200){
                int t=60*(60-23)-n2;
                i=t;
            }else if(n1<=3200&&n1>2700){
                int t=60*(60-28)-n2;
                i=t;
            }else if(n1<=2700&&n1>2200){
                int t=60*(60-33)-n2;
                i=t;
            }else if(n1<=2200&&n1>1700){
                int t=60*(60-38)-n2;
                i=t;
            }else if(n1<=1700&&n1>1200){
                int t=60*(60-43)-n2;
                i=t;
            }else if(n1<=1200&&n1>700){
                int t=60*(60-48)-n2;
                i=t;
            }else if(n1<=700&&n1>200){
                int t=60*(60-53)-n2;
                i=t;
            }else if(n1<=200&&n1>=0){
                int t=60*(60-58)-n2;
                i=t;
            }
        }else{
            Integer h=Integer.valueOf(ps[0]);
            if(h>=23){
                // From 23:00 this is (60-minute)*60 plus 9h07m59s minus the seconds: 23:58:10
                // gives 120+32879-10=32989.
                int x=(60-Integer.valueOf(ps[1]))*60+60*60*9+60*7+59-Integer.valueOf(ps[2]);
                i=x;
            }else{
                // Before 09:07:00 this counts to 09:07:00 the same day: 08:00:00 gives
                // 32820-28800=4020.
                int x=60*60*9+60*7-h*60*60-n2;
                i=x;
            }
        }
        return i;
    }

    private static boolean isKaijiangShijian() {
		// HHmmss parses to a plain number, so 12:44:30 becomes 124430 and the range holds from
		// 09:07:00 to 23:58:00 inclusive.
		Integer i = Integer.valueOf(currentHHMMSS());
		if(i>=90700&&i<=235800){
        	return true;
        }else{
        	return false;
        }
	}
}
