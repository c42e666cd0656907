/*
 * String helpers: MD5 hashing to uppercase hex, repeated trimming of a suffix or prefix, integer
 * parsing with a fallback, joining iterables with a separator, and string repetition. Each method
 * builds a new string and leaves its input unchanged.
 */
package com.pribevel.wechatrestore.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class TextUtil {
    /**
     * Hashes the UTF-8 bytes of the input; the 16-byte digest becomes 32 uppercase hex characters
     * through toHex.
     */
    public static String md5(String md5) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
        byte[] array = md.digest(md5.getBytes("utf-8"));
        return toHex(array);
    }

    public static String toHex(byte[] bytes) {

        final char[] hexArray = "0123456789ABCDEF".toCharArray();

        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for(int i =0; i < bytes.length; i++) {

            // The right shift sign-extends a negative byte, and the mask keeps only the high
            // nibble; e.g. byte 0xAB (-85) gives 'A' here and 'B' on the next line.
            sb.append(hexArray[(bytes[i] >> 4) & 0x0F]);

            sb.append(hexArray[bytes[i] & 0x0F]);

        }

        return sb.toString();

    }

    /**
     * Walks back from the end while characters equal end and cuts before the first of that run;
     * e.g. trimEnd("a//", '/') gives "a".
     */
    public static String trimEnd(String origin, char end)
    {
        char[] arr = origin.toCharArray();

        int endPos = arr.length;
        for (int i = arr.length - 1; i >= 0; i--)
        {
            if (arr[i] == end)
                endPos = i;
            else
                break;
        }
        return String.valueOf(Arrays.copyOfRange(arr, 0, endPos));
    }

    /**
     * Removes end as many times as it repeats at the tail; e.g. trimEnd("x.log.log", ".log") gives
     * "x".
     */
    public static String trimEnd(String origin, String end)
    {
        while (origin.endsWith(end))
        {
            origin = origin.substring(0, origin.length() - end.length());
        }

        return origin;
    }

    /**
     * Removes start as many times as it repeats at the head; e.g. trimStart("--a", "-") gives "a".
     */
    public static String trimStart(String origin, String start)
    {
        while(origin.startsWith(start))
        {
            origin = origin.substring(start.length());
        }

        return origin;
    }

    /**
     * Any parse failure, including null or text like "12a", returns defaultvalue; e.g.
     * parseInt("42", 0) is 42.
     */
    public static int parseInt(String str, int defaultvalue)
    {
        int ret = 0;
        try
        {
            ret = Integer.parseInt(str);
        }catch (Exception e)
        {
            ret = defaultvalue;
        }

        return ret;
    }

    public interface ObjectMapper<T, TResult>{

        TResult map(T obj);
    }


    /**
     * Each element is mapped and appended, with the separator added only when the buffer already
     * has text; so an empty first value suppresses one separator, e.g. mapped values "" and "b"
     * joined by "," give "b".
     */
    public static <T> String join(Iterable<T> arr, String seperator, ObjectMapper<T, String> map)
    {
        StringBuffer builder = new StringBuffer();
        for (T key : arr)
        {
            String s = map.map(key);

            if (builder.length() > 0)
                builder.append(seperator);

            builder.append(s);
        }

        return builder.toString();
    }

    /**
     * Uses the same buffer-length rule as the mapping join, so empty leading strings also add no
     * separator.
     */
    public static String join(Iterable<String> arr, String seperator)
    {
        StringBuffer builder = new StringBuffer();
        for (String key : arr)
        {
            if (builder.length() > 0)
                builder.append(seperator);

            builder.append(key);
        }

        return builder.toString();
    }

    /**
     * A times value of 0 or less appends nothing and returns an empty string.
     */
    public static String repeat(String orginal, int times)
    {
        StringBuffer repeatString = new StringBuffer();

        for (int i = 0; i < times; i++)
            repeatString.append(orginal);

        return  repeatString.toString();
    }
}
