/*
 * getPresenter builds the presenter once from the factory; onCreated attaches the view and passes
 * on state stored by onRestoreInstanceState, the other lifecycle calls reach only a presenter that
 * already exists, and onDestroy detaches it and drops it so that the next onCreated builds a new
 * one.
 */
package com.jallalia.lib.framework.presenter

import android.os.Bundle
import com.jallalia.lib.framework.presenter.factory.PresenterFactory

/**
 * Creates a view's presenter from its factory and passes the view's lifecycle on to it.
 */
class PresenterLifecycleManager<P : XPresenter<*>>(private var presenterFactory: PresenterFactory<P>?) {

    private var presenter: P? = null
    private var savedState: Bundle? = null

    fun getPresenterFactory(): PresenterFactory<P> = presenterFactory!!

    fun setPresenterFactory(factory: PresenterFactory<P>) {
        if (presenter != null) throw IllegalArgumentException("setPresenterFactory() should be called before the presenter is created")
        presenterFactory = factory
    }

    /**
     * The presenter, created on first use; null when the view has no factory.
     */
    @Suppress("UNCHECKED_CAST")
    fun getPresenter(): P {
        if (presenter == null) {
            presenter = presenterFactory?.createPresenter()
        }
        return presenter as P
    }

    fun onRestoreInstanceState(state: Bundle?) {
        // Saved state is read only by onCreated, so it must be stored before the presenter exists;
        // a later call throws.
        if (presenter != null) throw IllegalArgumentException("onRestoreInstanceState() should be called before the presenter is created")
        savedState = state
    }

    fun onSaveInstanceState(): Bundle {
        val bundle = Bundle()
        presenter?.onSaveInstanceState(bundle)
        return bundle
    }

    /**
     * Attaches the view and starts the presenter.
     */
    @Suppress("UNCHECKED_CAST")
    fun onCreated(view: Any) {
        // Creates the presenter if needed; with no factory it returns without attaching anything.
        // savedState is cleared after use, so a presenter built after onDestroy starts without it.
        val p = getPresenter() as XPresenter<Any>? ?: return
        p.attachView(view)
        p.onCreated(savedState)
        p.onCreated()
        savedState = null
    }

    fun onStart() {
        presenter?.onStart()
    }

    fun onResume() {
        presenter?.onResume()
    }

    fun onPause() {
        presenter?.onPause()
    }

    fun onStop() {
        presenter?.onStop()
    }

    fun onDestroy() {
        presenter?.let {
            it.onDestroy()
            // The presenter's onDestroy runs while the view is still attached.
            it.detachView()
        }
        presenter = null
    }
}
