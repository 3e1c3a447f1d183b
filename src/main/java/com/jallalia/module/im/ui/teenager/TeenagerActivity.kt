/*
 * Hosts the teenager-mode navigation flow and chooses its first page from the route argument.
 * initUI injects actionType, then a posted block inflates the navigation graph. That block sets
 * the start destination from the argument and hands the graph to the controller.
 */
package com.jallalia.module.im.ui.teenager

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavGraph
import androidx.navigation.findNavController

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.jallalia.lib.arouter.TeenagerSettingArgKeys
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.safePost

import kotlin.LazyThreadSafetyMode

@Route(path = "/teenager/")
class TeenagerActivity : BaseActivity() {

    private lateinit var mNavGraph: NavGraph
    /**
     * Filled by ARouter injection in initUI and defaults to the Setting type.
     */
    @Autowired(name = "actionType")
    @JvmField
    var mTeenagerRouteArg: Int = TeenagerSettingArgKeys.Type.Setting.value

    /**
     * Resolved lazily, inside the posted block, so the lookup waits until the host fragment in the
     * container has attached its controller.
     */
    private val mNavController by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<FragmentContainerView>(R.id.home_nav_host_fragment).findNavController()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_teenager
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        BarUtils.setStatusBarLightMode(this, true)
        // Injection must happen before the posted block reads mTeenagerRouteArg.
        ARouter.getInstance().inject(this)
        findViewById<FragmentContainerView>(R.id.home_nav_host_fragment).safePost(this) {
            mNavGraph = mNavController.navInflater.inflate(R.navigation.home_nav_teenager)
            // For any other type, the start destination declared in the navigation resource is
            // kept.
            when (TeenagerSettingArgKeys.typeOf(mTeenagerRouteArg)) {
                TeenagerSettingArgKeys.Type.Setting -> mNavGraph.setStartDestination(R.id.home_teenagersettingfragment)
                TeenagerSettingArgKeys.Type.Forget -> mNavGraph.setStartDestination(R.id.home_teenagerforgetfragment)
                else -> {}
            }
            // The graph is assigned only after its start destination is chosen, because assigning
            // it opens that destination.
            mNavController.graph = mNavGraph
        }
    }
}
