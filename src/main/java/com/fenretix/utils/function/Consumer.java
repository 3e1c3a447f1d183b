package com.fenretix.utils.function;

/**
 * An action on one argument that returns nothing.
 */
public interface Consumer<T> {
    void accept(T t);
}
