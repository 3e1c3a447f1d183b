/*
 * Hosts a navigation graph that opens at chatGroupImageFragment and passes it the chat id read
 * from the launching intent. go() starts the activity with that id under "extraId", then calls
 * doNotUseJavaAnim on the caller when the caller is a BaseActivity.
 */
package com.jallalia.module.im.ui.album

import android.content.Context
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.BarUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.module.im.R
import org.jetbrains.anko.startActivity

class ChatGroupImageActivity :
    BaseActivity(){
    private var mChatId: Long = 0L

    override fun getContentViewId(): Int = R.layout.activity_group_album

    /**
     * NONE locking is enough because the controller is only reached from lifecycle callbacks on
     * the main thread.
     */
    private val mNavController by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager.findFragmentById(R.id.group_album_nav_host_fragment) as NavHostFragment).navController
    }

    override fun initUI() {
        super.initUI()
        BarUtils.setStatusBarLightMode(this,true)
    }

    override fun initEventAndData() {
        // The "as Long" cast throws if the extra is missing or is not a Long.
        mChatId = intent.getExtraId() as Long
        // 设置导航和起始页面
        val graph = mNavController.navInflater.inflate(R.navigation.home_nav_group_album).apply {
            // The start destination is set on the inflated graph before setGraph, so the first
            // fragment created receives the chat id bundle.
            setStartDestination(R.id.chatGroupImageFragment)
        }
        // ChatGroupImageFragmentArgs turns the id into the argument bundle for that start
        // fragment.
        mNavController.setGraph(graph, ChatGroupImageFragmentArgs(mChatId).toBundle())
    }

    override fun initObserve() {
        super.initObserve()

    }

    companion object {
        fun go(context: Context, chatId: Long) {
            context.startActivity<ChatGroupImageActivity>(
                "extraId" to chatId
            )
            if (context is BaseActivity) {
                // Runs after startActivity, and only for callers that are BaseActivity.
                context.doNotUseJavaAnim()
            }
        }
    }
}
