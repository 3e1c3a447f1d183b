/*
 * Builds the help-center screen as one RecyclerView list that combines hot problems and problem
 * categories. initEventAndData binds the adapter to the shared hotProblem list and starts getHot.
 * getHot always hands over to getCategory, whether it succeeds or fails. getCategory merges its
 * results into the same list and is the only place that refreshes the adapter. Section headers are
 * synthetic HelpProblem rows with contentType 1, placed ahead of each section.
 */
package com.jallalia.module.user.ui.help

import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.user.R
import com.jallalia.module.user.adapter.ProblemHeaderDelegate
import com.jallalia.module.user.adapter.ProblemItemDelegate
import com.jallalia.module.user.http.IMHelpApi
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import kotlinx.android.synthetic.main.activity_help_center.*

/**常见问题
 */
@Route(path = "/user/help_center")
class HelpCenterActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_help_center
    }

    private lateinit var mLoadViewHolder: LoadViewHelper
    private lateinit var mHotAdapter: MultiItemTypeAdapter<HelpProblem>
    // Backing list shared with the adapter and ProblemItemDelegate; it is changed in place, so the
    // screen only reflects changes after notifyDataSetChanged in getCategory.
    val hotProblem: MutableList<HelpProblem> = mutableListOf()

    override fun initEventAndData() {
        initHotProblem()
        getHot()
        mLoadViewHolder = LoadViewHelper(recyclerView)
        // The loading state stays up until a success callback calls restore, or until a failure
        // with nothing loaded replaces it with the network-error view.
        mLoadViewHolder.showLoading()
    }

    private fun initHotProblem() {
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mHotAdapter = MultiItemTypeAdapter(mActivity, hotProblem)
        mHotAdapter.addItemViewDelegate(ProblemHeaderDelegate())
        mHotAdapter.addItemViewDelegate(ProblemItemDelegate(mActivity, hotProblem))
        recyclerView.adapter = mHotAdapter
    }

    /**获取热门
     */
    private fun getHot() {
        IMHelpApi.helpHotList()
            .setOnSuss { list, _ ->
                mLoadViewHolder.restore()
                // A null or empty response adds nothing, not even a header, so getCategory later
                // finds an empty list and has no header to remove.
                list?.takeIf { it.isNotEmpty() }?.let {
                    hotProblem.addAll(it)
                    // Sorting first and inserting the header afterwards keeps the header at index
                    // 0 whatever order the sort produces.
                    hotProblem.sort()
                    hotProblem.add(
                        0, HelpProblem(-9999, -9999, getString(R.string.user_hot_issues), -9999, -9999, 0, "").apply {
                            contentType = 1
                        }
                    )
                }
                // Calling getCategory after both success and failure makes the category request
                // the single point where results reach the screen.
                getCategory()
            }
            .setOnFail { code, msg, attach ->
                getCategory()
            }
    }

    private fun getCategory() {
        IMHelpApi.helpHotClass()
            .setOnSuss { list, msg ->
                mLoadViewHolder.restore()
                if (list?.isNotEmpty() == true) {
                    // Splits the items by their hot flag; a key is absent when no item falls in
                    // that group, so its block is skipped.
                    val cls = list.groupBy { if (it.hot.toBoolean()) "hot" else "noHot" }
                    cls["hot"]?.let {
                        // drop the previous header before re-sorting
                        if (hotProblem.isNotEmpty()) hotProblem.removeAt(0)
                        // For example, getHot leaves [header, a, c] and this response's hot group
                        // is [b]; removing the header and sorting gives a, b and c in comparison
                        // order, and a fresh header is prepended.
                        hotProblem.addAll(it)
                        hotProblem.sort()
                        hotProblem.add(
                            0, HelpProblem(-9999, -9999, getString(R.string.user_hot_issues), -9999, -9999, 0, "").apply {
                                contentType = 1
                            }
                        )
                    }
                    // The non-hot section is appended after the hot section under its own header
                    // and keeps the server's order, since it is not sorted.
                    cls["noHot"]?.let {
                        hotProblem.add(
                            HelpProblem(-9998, -9998, getString(R.string.user_question_type), -9998, -9998, 0, "").apply {
                                contentType = 1
                            }
                        )
                        hotProblem.addAll(it)
                    }
                }
                // Runs even for an empty or null response, so items kept from getHot still appear.
                mHotAdapter.notifyDataSetChanged()
            }
            .setOnFail { code, msg, attach ->
                if (hotProblem.isEmpty()) {
                    mLoadViewHolder.showNetWorkError { getHot() }
                } else {
                    mHotAdapter.notifyDataSetChanged()
                }
            }
    }
}
