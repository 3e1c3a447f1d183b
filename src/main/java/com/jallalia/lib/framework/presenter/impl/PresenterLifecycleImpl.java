/*
 * Lifecycle callbacks a presenter implementation receives, from creation with extras to
 * destruction.
 */
package com.jallalia.lib.framework.presenter.impl;

/**
 * presenter LifecycleImpl
 */
public interface PresenterLifecycleImpl {

    void onCreated(Object extras);

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onDestroy();


}
