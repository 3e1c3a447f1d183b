package com.fenretix.utils.function;

/**
 * Supplies a value on each call.
 */
public interface Supplier<T> {
    T get();
}
