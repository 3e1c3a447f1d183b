package com.jallalia.lib.utlis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells whether the app is in the foreground: it counts the activities that are started (between
 * onStart and onStop). init registers the counter with the Application once (again only for another
 * Application, as a test host makes one per test, which also drops the listeners the other one's
 * parts added) and returns the one instance; activities started
 * before that call are not counted. Listener is what the parts that react to the app coming to the
 * front or going to the back implement; addListener hands them the changes (the first activity
 * started, the last one stopped).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private int startedCount = 0;

    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private Application application;

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
        }
        if (instance.application != application) {
            instance.application = application;
            instance.startedCount = 0;
            instance.listeners.clear();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (Listener l : listeners) l.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener l : listeners) l.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
