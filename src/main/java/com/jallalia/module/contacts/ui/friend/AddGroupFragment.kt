/*
 * Shows the add-group page as a fixed empty state with a search entry. initUI wraps view_empty in
 * a LoadViewHelper and shows its empty image at once. initEventAndData loads nothing, so the empty
 * state stays. A tap on the search field routes to "/im/search_group".
 */
package com.jallalia.module.contacts.ui.friend

import android.view.View
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.SearchTextView
import com.jallalia.module.contacts.R

/**
 *  description: 添加群聊
 */
class AddGroupFragment : BaseFragment() {
    override fun getContentViewId(): Int = R.layout.fragment_add_group

    private lateinit var mLoadView: LoadViewHelper

    override fun initUI() {
        // getView()!! throws if this runs before the fragment's view exists.
        mLoadView = LoadViewHelper(getView()!!.findViewById<View>(R.id.view_empty))
        // Passes an empty string as the text, so only the image is supplied.
        mLoadView.setImageEmpty(R.drawable.defaultpage_nogroupmessages, "")
        mLoadView.showEmpty()
    }

    override fun initEventAndData() {}

    override fun initViewClick() {
        getView()!!.findViewById<SearchTextView>(R.id.tv_search).setOnClickListener {
            AroUtils.goActivity("/im/search_group")
        }
    }

}
