/*
 * Work tab that shows the workbench page in an X5 web view, pushing the title below the status
 * bar.
 */
package com.jallalia.entry.ui

import com.blankj.utilcode.util.BarUtils
import com.jallalia.entry.R
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.widget.X5WebView

class WorkFragment : BaseFragment() {

    override fun initUI() {
        super.initUI()
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById(R.id.tv_title))
        requireView().findViewById<X5WebView>(R.id.work_webview).loadUrl(HttpCons.workBench)
    }

    override fun initEventAndData() {
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_work
    }

    override fun onDestroyView() {
        // Destroyed before super, while requireView still returns the view, so the web view is
        // released with the fragment's view.
        requireView().findViewById<X5WebView>(R.id.work_webview).destroy()
        super.onDestroyView()
    }

}
