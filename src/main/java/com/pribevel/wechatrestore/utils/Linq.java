package com.pribevel.wechatrestore.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Small query wrapper over a list: each step returns a new Linq and leaves the source untouched.
 */
public class Linq<T> {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    private final List<T> items;

    private Linq(List<T> items) {
        // No copy here: every factory and step passes a fresh list that nothing else holds.
        this.items = items;
    }

    public static <T> Linq<T> of(T[] arr) {
        // Copied into an ArrayList because Arrays.asList stays backed by the array, and later
        // writes to it would show through.
        return new Linq<>(new ArrayList<>(Arrays.asList(arr)));
    }

    public static <T> Linq<T> of(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return new Linq<>(list);
    }

    /**
     * Keeps the items that match.
     */
    public Linq<T> where(Predicate<T> predicate) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                list.add(item);
            }
        }
        return new Linq<>(list);
    }

    /**
     * Drops the items that match.
     */
    public Linq<T> remove(Predicate<T> predicate) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (!predicate.test(item)) {
                list.add(item);
            }
        }
        return new Linq<>(list);
    }

    /**
     * Stable sort: equal items keep their order.
     */
    public Linq<T> sort(Comparator<T> comparator) {
        List<T> list = new ArrayList<>(items);
        Collections.sort(list, comparator);
        return new Linq<>(list);
    }

    public <R> Linq<R> map(Mapper<T, R> mapper) {
        List<R> list = new ArrayList<>();
        for (T item : items) {
            list.add(mapper.map(item));
        }
        return new Linq<>(list);
    }

    /**
     * Concatenates the lists the mapper returns, in order.
     */
    public <R> Linq<R> flatMap(Mapper<T, Iterable<R>> mapper) {
        List<R> list = new ArrayList<>();
        for (T item : items) {
            // A null Iterable from the mapper throws NullPointerException.
            for (R r : mapper.map(item)) {
                list.add(r);
            }
        }
        return new Linq<>(list);
    }

    /**
     * Returns the first matching item, or null when none matches.
     */
    public T first(Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        // A matching item that is itself null also gives null, so the two cases look the same.
        return null;
    }

    /**
     * True when every item matches, and so also for no items.
     */
    public boolean all(Predicate<T> predicate) {
        for (T item : items) {
            if (!predicate.test(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the items' string forms, e.g. [".doc", ".pdf"] with "," gives ".doc,.pdf".
     */
    public String join(String separator) {
        // A null item is written as "null".
        return TextUtils.join(separator, items);
    }

    public String stringJoin(String separator, Mapper<T, String> mapper) {
        return map(mapper).join(separator);
    }

    /**
     * A new mutable list; changing it does not change this Linq.
     */
    public List<T> toList() {
        return new ArrayList<>(items);
    }
}
