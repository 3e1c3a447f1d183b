/*
 * Shows the problems for one help category, whose id and title come from the launching intent. It
 * makes a single request through IMHelpApi.helpList. On success it fills the adapter's list, or
 * shows the empty state when nothing comes back. A failure with code 2333 also shows the empty
 * state, and any other failure shows a network error with a retry.
 */
package com.jallalia.module.user.ui.help

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.user.R
import com.jallalia.module.user.adapter.HelpProblemAdapter
import com.jallalia.module.user.http.IMHelpApi
import kotlinx.android.synthetic.main.activity_problem.*

/**相关问题
 */
@Route(path = "/user/problem")
class ProblemActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_problem
    }

    private lateinit var mLoadViewHolder: LoadViewHelper
    private lateinit var mAdapter: HelpProblemAdapter
    val problem: MutableList<HelpProblem> = mutableListOf()
    private var problemId = -1L

    override fun initEventAndData() {

        // Requires the extras to carry a Long id and a String title; these unchecked casts throw
        // if they do not.
        problemId = intent.getExtraId() as Long
        val title = intent.getExtraValue() as String
        caal.setTitleText(title)

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = HelpProblemAdapter(mActivity, datas = problem)
        recyclerView.adapter = mAdapter
        loadProblems()


        mLoadViewHolder = LoadViewHelper(recyclerView)
        // This message is the one shown both for an empty result and for the code-2333 failure.
        mLoadViewHolder.setEmptyMessage(0, getString(R.string.no_related_issues))
        mLoadViewHolder.showLoading()
    }

    private fun loadProblems() {
        IMHelpApi.helpList(problemId)
            .setOnSuss { list, _ ->
                mLoadViewHolder.restore()
                // A null list is treated the same as an empty one.
                if (list?.isNotEmpty() == true) {
                    problem.addAll(list)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mLoadViewHolder.showEmpty()
                }
            }
            .setOnFail { code, msg, _ ->
                if (code == 2333) {
                    mLoadViewHolder.showEmpty()
                } else {
                    mLoadViewHolder.showNetWorkError { loadProblems() }
                }
            }
    }
}
