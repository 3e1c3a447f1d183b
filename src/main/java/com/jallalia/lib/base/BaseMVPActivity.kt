/*
 * Gives an activity a presenter made by reflection from its class, through a
 * PresenterLifecycleManager that the activity's callbacks drive. The presenter's saved state is
 * restored and the presenter bound before BaseActivity.onCreate, and it is saved under a single
 * bundle key. Start and resume reach the presenter after the activity's own. Pause, stop and
 * destroy reach it before them.
 */
package com.jallalia.lib.base

import android.os.Bundle
import com.jallalia.lib.framework.presenter.PresenterLifecycleManager
import com.jallalia.lib.framework.presenter.ViewWithPresenter
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.framework.presenter.factory.PresenterFactory
import com.jallalia.lib.framework.presenter.factory.ReflectionPresenterFactory

/**
 * MVP 模式 Activity 基类: the presenter named by @RequiresPresenter follows the activity's
 * lifecycle, as in BaseMVPFragment.
 */
abstract class BaseMVPActivity<P : XPresenter<*>> : BaseActivity(), ViewWithPresenter<P> {
    private val PRESENTER_STATE_KEY = "presenter_state"

    private val presenterManager = PresenterLifecycleManager<P>(ReflectionPresenterFactory.fromViewClass(javaClass))

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is bound before BaseActivity runs the init hooks, so initEventAndData can
        // already use it.
        savedInstanceState?.also {
            // getBundle gives null when no presenter state was stored, and that value is passed to
            // the manager as it is.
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
