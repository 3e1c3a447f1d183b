/*
 * Gives screen delegates a base with an empty body for each of the platform's seven activity
 * lifecycle callbacks, plus four screen events the platform interface lacks: view setup, view data
 * setup, state restore and activity results. A delegate overrides only the events it needs.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * A part of a screen that follows the screen's lifecycle. Every event does nothing here; a
 * delegate overrides the events it needs.
 */
public abstract class WbxActivityLifecycleDelegateAdapter implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * This and the next three events are not part of ActivityLifecycleCallbacks, so registering
     * with the application alone never delivers them.
     */
    public void onActivityInitView(Activity activity) {
    }

    public void onActivityInitViewData(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Mirrors the activity's own result callback and passes the activity first, so one delegate
     * type can serve any screen that forwards the result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
