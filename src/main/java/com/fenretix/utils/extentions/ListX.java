/*
 * Helpers over any Iterable that take the project's Function type. All but filterNotNull first
 * copy the source into a new list through snapshot, then run the predicate or transform over that
 * copy. A null source acts as an empty one.
 */
package com.fenretix.utils.extentions;

import com.fenretix.utils.function.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers. Each returns a new list and leaves its input unchanged.
 */
public final class ListX {
    private ListX() {
    }

    private static <T> List<T> snapshot(Iterable<T> source) {
        List<T> list = new ArrayList<>();
        if (source != null) {
            // The copy is made while holding the source's monitor, so a collection that locks on
            // itself is not changed during the copy. Callbacks later run without the lock held.
            synchronized (source) {
                for (T t : source) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    public static <T> boolean any(Iterable<T> source, Function<? super T, Boolean> predicate) {
        for (T t : snapshot(source)) {
            // Boolean.TRUE.equals treats a null predicate result as false, where unboxing would
            // throw.
            if (Boolean.TRUE.equals(predicate.apply(t))) {
                return true;
            }
        }
        return false;
    }

    public static <T> List<T> filter(Iterable<T> source, Function<? super T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        for (T t : snapshot(source)) {
            if (Boolean.TRUE.equals(predicate.apply(t))) {
                result.add(t);
            }
        }
        return result;
    }

    public static <T> List<T> filterNotNull(Iterable<? extends T> source) {
        List<T> result = new ArrayList<>();
        if (source != null) {
            for (T t : source) {
                if (t != null) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first match, or null. Null comes back both when nothing matches and when the
     * matching element is itself null.
     */
    public static <T> T find(Iterable<T> source, Function<? super T, Boolean> predicate) {
        for (T t : snapshot(source)) {
            if (Boolean.TRUE.equals(predicate.apply(t))) {
                return t;
            }
        }
        return null;
    }

    public static <T, R> List<R> mapNotNull(Iterable<T> source, Function<? super T, R> transform) {
        List<R> result = new ArrayList<>();
        for (T t : snapshot(source)) {
            R r = transform.apply(t);
            if (r != null) {
                result.add(r);
            }
        }
        return result;
    }

    public static <T> List<T> reversed(Iterable<T> source) {
        // The snapshot is a fresh list, so reversing it in place leaves the source as it was.
        List<T> result = snapshot(source);
        Collections.reverse(result);
        return result;
    }

    /**
     * Keys the elements by the selector, keeping the first element of each key, in order.
     */
    public static <K, T> Map<K, T> asMapToKey(Iterable<T> source, Function<? super T, K> keySelector) {
        Map<K, T> map = new LinkedHashMap<>();
        for (T t : snapshot(source)) {
            K key = keySelector.apply(t);
            // Uses containsKey rather than a null test, so the first element stays even when it is
            // null. Keys a, b, a for x, y, z give {a=x, b=y}.
            if (!map.containsKey(key)) {
                map.put(key, t);
            }
        }
        return map;
    }
}
