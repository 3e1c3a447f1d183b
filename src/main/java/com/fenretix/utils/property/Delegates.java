package com.fenretix.utils.property;

import com.fenretix.utils.function.Supplier;

/**
 * An observable, vetoable value. setValue first asks the check (a missing check accepts every
 * value); an accepted value is stored and then the listeners get the old and the new value. The
 * initial value is either given or loaded by a supplier on the first getValue.
 */
public class Delegates<T> {

    /**
     * Returns true to accept the new value.
     */
    public interface Check<T> {
        boolean test(T oldValue, T newValue);
    }

    public interface Listener<T> {
        void onChanged(T oldValue, T newValue);
    }

    private final Supplier<T> loader;
    private final Check<T> check;
    private final Listener<T>[] listeners;
    private volatile boolean loaded;
    private T value;

    @SuppressWarnings("unchecked")
    public Delegates(T initialValue) {
        this(initialValue, (Check<T>) null, new Listener[0]);
    }

    @SuppressWarnings("unchecked")
    public Delegates(T initialValue, Check<T> check) {
        this(initialValue, check, new Listener[0]);
    }

    @SuppressWarnings("unchecked")
    public Delegates(T initialValue, Listener<T> listener) {
        this(initialValue, null, new Listener[]{listener});
    }

    @SafeVarargs
    public Delegates(T initialValue, Check<T> check, Listener<T>... listeners) {
        this.loader = null;
        this.check = check;
        this.listeners = listeners;
        this.value = initialValue;
        this.loaded = true;
    }

    @SuppressWarnings("unchecked")
    public Delegates(Supplier<T> loader, Check<T> check, Listener<T> listener) {
        this.loader = loader;
        this.check = check;
        this.listeners = listener == null ? new Listener[0] : new Listener[]{listener};
    }

    public T getValue() {
        if (!loaded) {
            synchronized (this) {
                if (!loaded) {
                    value = loader.get();
                    loaded = true;
                }
            }
        }
        return value;
    }

    public void setValue(T newValue) {
        T oldValue;
        synchronized (this) {
            oldValue = getValue();
            if (check != null && !check.test(oldValue, newValue)) {
                return;
            }
            value = newValue;
        }
        for (Listener<T> listener : listeners) {
            if (listener != null) {
                listener.onChanged(oldValue, newValue);
            }
        }
    }
}
