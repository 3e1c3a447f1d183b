/*
 * Hosts the second login flow in a navigation host fragment, using a light status bar. It opts out
 * of AndroidAutoSize screen adaptation through CancelAdapt.
 */
package com.jallalia.module.login.ui.login


import com.alibaba.android.arouter.facade.annotation.Route
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.BarUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.login.R
import me.jessyan.autosize.internal.CancelAdapt

@Route(path = "/login/main_v2")
class LoginActivityV2 : BaseActivity(), CancelAdapt {

    /**
     * Looked up on first access, so the layout holding login_host_fragment must already be
     * inflated. The cast throws if that fragment is not a NavHostFragment. NONE skips locking, so
     * access must stay on one thread.
     */
    private val mNavController: NavController by lazy(LazyThreadSafetyMode.NONE) {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.login_host_fragment) as NavHostFragment
        navHostFragment.navController
    }

    override fun getContentViewId() = R.layout.activity_login_v2

    override fun initUI() {
        super.initUI()
        // Light mode gives the status bar dark icons over the light login background.
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun initEventAndData() {

    }
}
