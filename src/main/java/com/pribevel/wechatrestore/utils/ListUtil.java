package com.pribevel.wechatrestore.utils;

import java.util.List;

/**
 * Lookups on lists and arrays.
 */
public class ListUtil {

    /**
     * Position of the first equal string, or -1 when absent.
     */
    public static int indexOf(String[] arr, String value) {
        for (int i = 0; i < arr.length; i++) {
            // A null value finds the first null element instead of throwing.
            if (arr[i] == null ? value == null : arr[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(List<String> list, String value) {
        return list.indexOf(value);
    }

    public static <T> List<T> findAll(List<T> list, Linq.Predicate<T> predicate) {
        return Linq.of(list).where(predicate).toList();
    }

    /**
     * The first matching item, or null when none matches.
     */
    public static <T> T find(List<T> list, Linq.Predicate<T> predicate) {
        return Linq.of(list).first(predicate);
    }

    public static String[] toArray(List<String> list) {
        // A zero-length array lets toArray allocate one of the right size.
        return list.toArray(new String[0]);
    }
}
