package com.fenretix.utils.extentions;

import android.database.Cursor;

import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Function;

import java.io.Closeable;
import java.util.concurrent.Future;

/**
 * Null-safe calls and quiet closing.
 */
public final class ObjectX {
    private ObjectX() {
    }

    /**
     * Runs the action on the object when it is not null.
     */
    public static <T> void safeRun(T object, Consumer<T> action) {
        if (object != null && action != null) {
            action.accept(object);
        }
    }

    /**
     * The function's result on the object, or null when the object is null.
     */
    public static <T, R> R safeRun(T object, Function<T, R> function) {
        return safeRun(object, function, null);
    }

    /**
     * The function's result on the object, or the default value when the object or the result
     * is null.
     */
    public static <T, R> R safeRun(T object, Function<T, R> function, R defaultValue) {
        if (object == null || function == null) {
            return defaultValue;
        }
        R result = function.apply(object);
        return result != null ? result : defaultValue;
    }

    /**
     * Closes each non-null object, ignoring failures. Processes are destroyed.
     */
    public static void autoClose(Object... objects) {
        if (objects == null) {
            return;
        }
        for (Object object : objects) {
            try {
                if (object instanceof Closeable) {
                    ((Closeable) object).close();
                } else if (object instanceof Cursor) {
                    ((Cursor) object).close();
                } else if (object instanceof AutoCloseable) {
                    ((AutoCloseable) object).close();
                } else if (object instanceof Process) {
                    ((Process) object).destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for the future's result; the default value when it fails or yields null.
     */
    public static <T> T get(Future<T> future, T defaultValue) {
        if (future == null) {
            return defaultValue;
        }
        try {
            T result = future.get();
            return result != null ? result : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
