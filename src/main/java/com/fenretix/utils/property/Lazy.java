package com.fenretix.utils.property;

import com.fenretix.utils.function.Supplier;

/**
 * A value built by its supplier on the first getValue and kept until dispose. After dispose the
 * next getValue builds it again.
 */
public class Lazy<T> {
    private final Supplier<T> supplier;
    private volatile boolean initialized;
    private volatile boolean disposed;
    private T value;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public synchronized T getValue() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    value = supplier.get();
                    initialized = true;
                    disposed = false;
                }
            }
        }
        return value;
    }

    public synchronized void dispose() {
        value = null;
        initialized = false;
        disposed = true;
    }

    public boolean isDispose() {
        return disposed;
    }
}
