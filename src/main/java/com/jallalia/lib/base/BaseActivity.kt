/*
 * Registers the activity with AppManager while it lives and wraps its base context with
 * MultiLanguages. onCreate runs a fixed setup sequence of hooks for subclasses. As an AutoSize
 * CustomAdapt, it scales against a 405dp design size, along the width in portrait and the height
 * otherwise. onDestroy undoes the registration, releases the immersion bar and the shared
 * ProgressDialog, and passes the activity to LeakCanaryManager.
 */
package com.jallalia.lib.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.gyf.barlibrary.ImmersionBar
import com.hjq.language.MultiLanguages
import com.jallalia.lib.R
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import cons.LeakCanaryManager
import me.jessyan.autosize.internal.CustomAdapt

abstract class BaseActivity : AppCompatActivity(), IView,CustomAdapt {
    lateinit var mActivity: Activity protected set
    @JvmName("obtainMActivity") fun getMActivity() = mActivity
    private var mImmersionBar: ImmersionBar? = null
    var mDefaultFactory: ViewModelProvider.Factory ?= null

    /**
     * Activity水平适配宽度
     *
     * @return true 基于宽度进行适配, false 基于高度进行适配
     */
    override fun isBaseOnWidth(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MultiLanguages.attach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // mActivity is assigned before super.onCreate, so code that runs during creation finds it
        // set; it is lateinit, so reading it earlier throws.
        mActivity = this
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        initViewBefore()
        // A root view from getContentViewRoot wins over a layout id. When it is null and the id is
        // 0, no content view is set here.
        when {
            getContentViewRoot() != null -> setContentView(getContentViewRoot())
            getContentViewId() != 0 -> setContentView(getContentViewId())
            else -> {
            }
        }
        // These hooks run after the content view is set, in this order: initUI, initObserve,
        // initViewClick, initEventAndData.
        initUI()
        initObserve()
        initViewClick()
        initEventAndData()
    }

    fun doNotUseJavaAnim() {
    }

    open fun isUmengStatistics(): Boolean = false

    /**
     * onCreate does not call this; it applies ImmersionBar only when a subclass calls it.
     */
    fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(mActivity)
        if (mImmersionBar != null) {
            mImmersionBar!!.init()
        }
    }

    override fun onDestroy() {
        AppManager.getInstance().removeActivity(this)
        ImmersionBar.with(this).destroy()
        ProgressDialog.getInstance().onDestroy()
        LeakCanaryManager.getInstance().watch(this)
        super.onDestroy()
    }

    override fun finish() {
        KeyBoardUtils.hideSoftInput(mActivity)
        super.finish()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reads the saved text-size choice, with 1 as the default, and maps 0 to 3 onto the four
     * TextSize styles; any other value leaves the theme unchanged. setTheme affects only views
     * inflated after it, so it belongs before setContentView, for example in initViewBefore.
     */
    protected fun initTheme() {
        when (SPUtils.get("size_conf", 1)) {
            0 -> setTheme(R.style.TextSizeSmall)
            1 -> setTheme(R.style.TextSizeNormal)
            2 -> setTheme(R.style.TextSizeBig)
            3 -> setTheme(R.style.TextSizeLarge)
            else -> {
            }
        }
    }

    override fun getSizeInDp() = 405f
}
