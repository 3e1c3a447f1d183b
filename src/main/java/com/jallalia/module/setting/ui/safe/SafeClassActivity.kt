/*
 * Shows safety categories in a three-column grid and opens SafeClassChildActivity for the tapped
 * one. initRecyclerView binds mDatas to a CommonAdapter and puts the list into its loading state.
 * initEventAndData asks SafePresenter for the categories, and the answer comes back through
 * renderSafeClassSuss or renderSafeClassFail.
 */
package com.jallalia.module.setting.ui.safe

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanSafeClass
import com.jallalia.module.setting.presenter.SafeContract
import com.jallalia.module.setting.presenter.SafePresenter
import kotlinx.android.synthetic.main.activity_safe_class.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(SafePresenter::class)
class SafeClassActivity : BaseMVPActivity<SafePresenter>(), SafeContract.View{

    private var mLoadViewHelper: LoadViewHelper? = null

    /**
     * The adapter is given this same list instance, so it must be changed in place; assigning a
     * new list would leave the adapter drawing the old items.
     */
    private val mDatas: MutableList<BeanSafeClass> = mutableListOf()

    private var mAdapter: CommonAdapter<BeanSafeClass>? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_safe_class
    }

    override fun initUI() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        rv_class.layoutManager = GridLayoutManager(mActivity, 3)

        mAdapter = object : CommonAdapter<BeanSafeClass>(mActivity, R.layout.item_safe_class, mDatas) {
            override fun convert(holder: ViewHolder, t: BeanSafeClass, position: Int) {
                val tv = holder.getView(R.id.tv_class) as TextView?
                val imageView = holder.getView(R.id.iv_class) as ImageView?
                tv?.text = t.title
                // imageView is force-unwrapped, so every item_safe_class layout must contain
                // iv_class.
                ImageLoader.with().url(t.icon).into(imageView!!)
                // No divider after the last item of each row of three
                if ((position + 1) % 3 == 0) {
                    holder.itemView.findViewById<View>(R.id.line).gone()
                } else {
                    holder.itemView.findViewById<View>(R.id.line).visible()
                }
            }
        }

        // The tapped BeanSafeClass is sent under the key extraData, and SafeClassChildActivity
        // reads it back with getExtraData for its title and id.
        mAdapter?.setOnItemClickListener { _, _, position ->
            startActivity<SafeClassChildActivity>("extraData" to mDatas[position])
        }

        rv_class.adapter = mAdapter

        // The list stays in the loading state until one of the render callbacks runs.
        mLoadViewHelper = LoadViewHelper(rv_class).apply {
            showLoading()
        }

    }

    override fun initEventAndData() {
        presenter.getSafeClass()
    }

    override fun renderSafeClassSuss(list: List<BeanSafeClass>?) {
        // A null list leaves the grid empty instead of keeping earlier items.
        mDatas.clear()
        if (list != null) {
            mDatas.addAll(list)
        }
        mAdapter?.notifyDataSetChanged()
        mLoadViewHelper?.restore()
        rv_class.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun renderSafeClassFail() {
        // The retry shows the loading state again and repeats the same request, so a failure can
        // be retried any number of times.
        mLoadViewHelper?.showNetWorkError {
            mLoadViewHelper?.showLoading()
            presenter.getSafeClass()
        }
    }

}
