/*
 * Passes each fragment lifecycle step to a PresenterLifecycleManager whose presenter factory is
 * built by reflection from this fragment's class. Presenter state is saved in its own nested
 * Bundle and restored before onCreated is called. The manager is started and resumed after the
 * fragment's super calls, but paused, stopped and destroyed before them.
 */
package com.jallalia.lib.base

import android.os.Bundle
import com.jallalia.lib.framework.presenter.PresenterLifecycleManager
import com.jallalia.lib.framework.presenter.ViewWithPresenter
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.framework.presenter.factory.PresenterFactory
import com.jallalia.lib.framework.presenter.factory.ReflectionPresenterFactory

/**
 * MVP 模式 Fragment 基类
 *
 */
abstract class BaseMVPFragment<P : XPresenter<*>> : BaseFragment(), ViewWithPresenter<P> {
    /**
     * Saving and restoring must use this same key for the nested presenter Bundle.
     */
    private val PRESENTER_STATE_KEY = "presenter_state"

    /**
     * javaClass here is the runtime subclass, not BaseMVPFragment, and it is read when the
     * fragment is constructed.
     */
    private val presenterManager = PresenterLifecycleManager<P>(ReflectionPresenterFactory.fromViewClass(javaClass))

    override fun onCreate(savedInstanceState: Bundle?) {
        // State is restored only when the fragment is being recreated, and the restore always
        // happens before presenterManager.onCreated(this).
        savedInstanceState?.also {
            presenterManager.onRestoreInstanceState(it.getBundle(PRESENTER_STATE_KEY))
        }
        presenterManager.onCreated(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(PRESENTER_STATE_KEY, presenterManager.onSaveInstanceState())
    }

    override fun onStart() {
        super.onStart()
        presenterManager.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenterManager.onResume()
    }

    override fun onPause() {
        presenterManager.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenterManager.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenterManager.onDestroy()
        super.onDestroy()
    }

    override fun setPresenterFactory(presenterFactory: PresenterFactory<P>) {
        presenterManager.setPresenterFactory(presenterFactory)
    }

    override fun getPresenterFactory(): PresenterFactory<P> = presenterManager.getPresenterFactory()

    override fun getPresenter(): P = presenterManager.getPresenter()
}
