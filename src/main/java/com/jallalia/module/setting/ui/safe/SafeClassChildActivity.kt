/*
 * Lists the entries of the safety category tapped on SafeClassActivity and opens
 * SafeClassDetailActivity for the tapped entry. initUI takes the BeanSafeClass from the launching
 * intent, then sets the title and builds the list. initEventAndData requests the entries by that
 * class's id, and the answer comes back through renderSafeClassChildSuss or
 * renderSafeClassChildFail. It reuses the activity_safe_class layout but shows rv_class as a
 * single column instead of a grid.
 */
package com.jallalia.module.setting.ui.safe

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanSafeClass
import com.jallalia.module.setting.bean.BeanSafeClassChild
import com.jallalia.module.setting.presenter.SafeContract
import com.jallalia.module.setting.presenter.SafePresenter
import kotlinx.android.synthetic.main.activity_safe_class.*
import org.jetbrains.anko.startActivity

@RequiresPresenter(SafePresenter::class)
class SafeClassChildActivity : BaseMVPActivity<SafePresenter>(), SafeContract.View{

    /**
     * This is null when the intent carries no BeanSafeClass; the title is then null and the
     * request uses id 0.
     */
    private var mClass: BeanSafeClass? = null

    private var mLoadViewHelper: LoadViewHelper? = null

    private val mDatas: MutableList<BeanSafeClassChild> = mutableListOf()

    private var mAdapter: CommonAdapter<BeanSafeClassChild>? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_safe_class
    }

    override fun initUI() {
        mClass = intent.getExtraData() as? BeanSafeClass
        cusActionBar.setTitleText(mClass?.title)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        ((rv_class.layoutParams) as? LinearLayout.LayoutParams)?.setMargins(0, 0, 0, 0)
        rv_class.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = object : CommonAdapter<BeanSafeClassChild>(mActivity, R.layout.item_cus_item, mDatas) {
            override fun convert(holder: ViewHolder, t: BeanSafeClassChild, position: Int) {
                holder.itemView.findViewById<CusUserItem>(R.id.cusItem).setField(t.title)
                // The divider is hidden only on the last row. With 4 items, position 3 gives 4 ==
                // 4 and hides it, while positions 0 to 2 show it. Because the check reads the
                // current mDatas.size, notifyDataSetChanged after a reload rebinds every row and
                // moves the hidden divider to the new last item.
                holder.itemView.findViewById<CusUserItem>(R.id.cusItem).setLineVisibility(position + 1 != mDatas.size)
            }
        }
        mAdapter?.setOnItemClickListener { view, holder, position ->
            startActivity<SafeClassDetailActivity>("extraData" to mDatas[position])
        }

        rv_class.adapter = mAdapter

        mLoadViewHelper = LoadViewHelper(rv_class).apply {
            showLoading()
        }
    }

    override fun initEventAndData() {
        getSafeClassContent()
    }

    private fun getSafeClassContent(){
        // The first load and every retry both go through here, so they always ask for the same id.
        presenter.getSafeClassContent(mClass?.id?:0L)
    }

    override fun renderSafeClassChildSuss(list: List<BeanSafeClassChild>?) {
        // The list is cleared and refilled in place because the adapter holds this same instance;
        // a null list leaves it empty.
        mDatas.clear()
        if (list != null) {
            mDatas.addAll(list)
        }
        mAdapter?.notifyDataSetChanged()
        mLoadViewHelper?.restore()
        rv_class.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun renderSafeClassChildFail() {
        mLoadViewHelper?.showNetWorkError {
            mLoadViewHelper?.showLoading()
            getSafeClassContent()
        }
    }

}
