package com.jallalia.lib.framework.presenter;

import android.os.Bundle;

import com.jallalia.lib.framework.presenter.impl.PresenterLifecycleImpl;

/**
 * Base of the presenters: holds the view it works for while that view is attached, and receives
 * the view's lifecycle through PresenterLifecycleManager.
 *
 * @param <V> the view type
 */
public class BasePresenter<V> implements PresenterLifecycleImpl {

    private V view;

    /**
     * The attached view, null before attachView and after detachView.
     */
    public V getView() {
        return view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * The presenter's saved state (from onSaveInstanceState), or null on a first start.
     */
    @Override
    public void onCreated(Object extras) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Writes the presenter's state, handed back to onCreated when the view is recreated.
     */
    public void onSaveInstanceState(Bundle state) {
    }
}
