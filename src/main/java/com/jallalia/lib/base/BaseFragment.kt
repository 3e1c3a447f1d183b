/*
 * Inflates the fragment's layout once and keeps that view across view recreations. Its setup hooks
 * run a single time. onCreateView reuses the cached contentView, and onViewCreated runs initUI,
 * initViewClick and initEventAndData only on the first pass, guarded by isInit. After that first
 * setup, setUserVisibleHint calls lazyLoad each time the fragment becomes visible.
 */
package com.jallalia.lib.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cons.LeakCanaryManager

abstract class BaseFragment : Fragment(), IView {
    private var contentView: View? = null
    private var isVisibleToUser = false
    private var isInit = false
    lateinit var mActivity: Activity
    @JvmName("obtainMActivity") fun getMActivity() = mActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity != null) {
            mActivity = requireActivity()
        }
        if (contentView == null) {
            // A layout id of 0 on the first creation throws, because there is nothing to inflate.
            if (getContentViewId() == 0) {
                throw RuntimeException("先要设置contentView")
            }
            contentView = inflater.inflate(getContentViewId(), container, false)
        } else {
            // On a later call the cached view may still be attached to the old container. A View
            // that has a parent cannot be added to another, so it is detached first.
            val parent = if (contentView != null) contentView!!.parent else null
            val parentViewGroup = if (parent is ViewGroup) parent else null
            parentViewGroup?.removeView(contentView)
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isInit) {
            isInit = true
            initUI()
            initViewClick()
            initEventAndData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // A visible hint that arrives before the first onViewCreated does not call lazyLoad, and
        // nothing calls it afterwards for that showing.
        if (isVisibleToUser && isInit) {
            lazyLoad()
        }
    }

    open fun lazyLoad() {}

    /**
     * Throws if it is called before onCreateView has created the view.
     */
    fun getContentView(): View = contentView!!

    override fun onDestroy() {
        super.onDestroy()
        LeakCanaryManager.getInstance().watchFragment(this)
    }
}
