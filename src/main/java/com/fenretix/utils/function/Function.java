package com.fenretix.utils.function;

/**
 * A function of one argument.
 */
public interface Function<T, R> {
    R apply(T t);
}
