package com.fenretix.utils.extentions;

import android.util.Pair;

import com.fenretix.utils.function.Function;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map builders.
 */
public final class MapX {
    private MapX() {
    }

    /**
     * A mutable map of the pairs, in their order; null pairs are skipped and a later key wins.
     */
    @SafeVarargs
    public static <K, V> Map<K, V> toMap(Pair<K, V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        if (pairs != null) {
            for (Pair<K, V> pair : pairs) {
                if (pair != null) {
                    map.put(pair.first, pair.second);
                }
            }
        }
        return map;
    }

    public static <V> Map<String, V> toMap(String key, V value) {
        Map<String, V> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Keys each element by the selector; a later element with the same key wins.
     */
    public static <K, T> Map<K, T> associateBy(Collection<T> collection, Function<? super T, K> keySelector) {
        Map<K, T> map = new HashMap<>();
        if (collection != null) {
            for (T t : collection) {
                map.put(keySelector.apply(t), t);
            }
        }
        return map;
    }
}
