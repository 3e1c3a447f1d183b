/*
 * Hosts the pay-password setup flow and chooses its first screen at runtime. initUI inflates the
 * navigation graph and picks a mode from the wallet's pay-password state and the "retrieve" intent
 * extra. It then sets the start destination and passes the graph to the NavController, with the
 * mode as the "type" argument.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.WalletInfoUtilsV2

class SetPayPwdActivity : BaseActivity() {
    private lateinit var mNavGraph: NavGraph
    /**
     * Resolved on first use, which must come after the content view is set. If the lookup returns
     * null or a fragment that is not a NavHostFragment, the cast throws.
     */
    private val mNavController by lazy(LazyThreadSafetyMode.NONE) {
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.set_pwd_nav_host_fragment) as NavHostFragment
        navHostFragment.navController
    }

    private val retrieve by lazy {
        // A missing intent and a missing extra both fall back to false.
        intent?.getBooleanExtra("retrieve", false) ?: false
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_set_pay_pwd
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        mNavGraph = mNavController.navInflater.inflate(R.navigation.set_pwd_nav)

        // 0: no pay password set yet, 3: retrieving the pay password, 1: changing the existing one
        val navType = when {
            // The no-password check comes first, so a retrieve request made before any password is
            // set still gets mode 0.
            !WalletInfoUtilsV2.getInstance().hasSetPayPwd() -> {
                0
            }
            retrieve -> {
                3
            }
            else -> {
                1
            }
        }
        when (navType) {
            0 -> {
                mNavGraph.setStartDestination(R.id.payPwdVerifyFragment)
                mNavController.setGraph(
                    mNavGraph,
                    PayPwdVerifyFragmentArgs(navType).toBundle()
                )
            }
            3 -> {
                mNavGraph.setStartDestination(R.id.payPwdVerifyFragment)
                mNavController.setGraph(
                    mNavGraph,
                    PayPwdVerifyFragmentArgs(navType).toBundle()
                )
            }
            1 -> {
                // Only mode 1 starts on the pay-password screen, and it passes its type through
                // PayPwdFragmentArgs instead of the verify screen's args.
                mNavGraph.setStartDestination(R.id.payPwdFragment)
                mNavController.setGraph(
                    mNavGraph,
                    PayPwdFragmentArgs(navType).toBundle()
                )
            }
        }
    }
}
