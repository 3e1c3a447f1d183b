package com.fenretix.utils.clone;

import java.util.Map;

/**
 * An object that makes altered copies of itself.
 */
public interface Copy<T> {

    /**
     * A copy of this object taking every field of the given one.
     */
    T copy(T bo);

    /**
     * A copy of this object with the named fields replaced by the given values.
     */
    T copy(Map<String, ?> properties);
}
