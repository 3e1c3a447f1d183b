/*
 * Hosts the bank screens in a navigation graph and picks the start destination from a type extra
 * on the intent. It also records the raw screen position of the latest touch in a public point,
 * and lets hosted screens change the action bar title and background.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.graphics.Point
import android.view.MotionEvent
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.red.R
import com.jallalia.lib.widget.CusActionBar
import kotlin.LazyThreadSafetyMode

class MyBankActivity : BaseActivity() {
    /** 导航配置 */
    private var mNavGraph: NavGraph? = null
    /**
     * The lookup needs the nav host fragment from the inflated layout, so this must first be read
     * after the content view is set, as initUI does. The NONE mode assumes all access happens on
     * the main thread.
     */
    private val mNavController by lazy(LazyThreadSafetyMode.NONE) {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.bank_nav_host_fragment) as NavHostFragment
        navHostFragment.navController
    }
    private var mType = 2
    override fun getContentViewId(): Int {
        return R.layout.activity_my_bank
    }



    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        // A missing extra keeps the default type.
        mType = intent?.getExtraType() as? Int ?: mType
        mNavGraph = mNavController.navInflater.inflate(R.navigation.wallet_bank_nav)
        // Type 2 starts at the bank list, and type 3 starts at the bind or unbind screen with an
        // argument bundle holding two zeros. Any other value sets no graph at all.
        when (mType) {
            2 -> {
                mNavGraph?.setStartDestination(R.id.bankListFragment)
                mNavController.setGraph(mNavGraph!!)
            }

            3 -> {
                mNavGraph?.setStartDestination(R.id.bindOrUnbindBankFragment)
                mNavController.setGraph(mNavGraph!!,
                    BindOrUnbindBankFragmentArgs(0,0).toBundle()
                )
            }


        }
    }

    /**
     * Updated in dispatchTouchEvent before any child view handles the event, so readers see the
     * screen coordinates of the most recent touch.
     */
    val point: Point = Point()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            point.x = ev.rawX.toInt()
            point.y = ev.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setTitle(title: String, color: Int) {
        findViewById<CusActionBar>(R.id.cusActionBar)
            .setTitleText(title)
        // The color parameter is passed as a background resource id, not as a color value.
        findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundResource(color)

    }

}
