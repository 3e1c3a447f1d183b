package com.fenretix.utils.function;

/**
 * A block of code with no argument and no result.
 */
public interface Blocker {
    void block();
}
