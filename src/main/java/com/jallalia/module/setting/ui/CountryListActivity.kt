/*
 * Popup screen that loads the country code list, shows it grouped by initial letter and returns
 * the picked BeanCountry to the caller as an activity result. initEventAndData first builds the
 * RecyclerView, the side bar and the load-state helper, then fetches the list. The fetch fills
 * mDatas, which both the adapter and the side bar read. Tags computed in setData drive the section
 * headers in CountryAdapter and also the side bar's jump targets.
 */
package com.jallalia.module.setting.ui


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.contact.SideBar2
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.CountryApi
import org.jetbrains.anko.internals.AnkoInternals

@Route(path = "/setting/country_list")
class CountryListActivity : BasePopupActivity() {

    companion object {

        /**
         * Request code used by both goResult overloads; callers match it in onActivityResult.
         */
        const val RESULT_COUNTRY = 1234

        fun goResult(activity: Activity) {
            AnkoInternals.internalStartActivityForResult(
                activity,
                CountryListActivity::class.java,
                RESULT_COUNTRY,
                arrayOf<Pair<String, Any?>>()
            )
        }

        /**
         * Starting through the fragment sends the result to that fragment's onActivityResult.
         */
        fun goResult(fragment: Fragment) {
            fragment.startActivityForResult(
                AnkoInternals.createIntent(
                    fragment.requireActivity(),
                    CountryListActivity::class.java,
                    arrayOf<Pair<String, Any?>>()
                ),
                RESULT_COUNTRY
            )
        }

        public const val COUNTRY_HK = "HK"
        public const val COUNTRY_TW = "TW"
    }

    private var mAdapter: CommonAdapter<BeanCountry>? = null
    var mDatas: MutableList<BeanCountry> = mutableListOf()
    private var mLoadViewHelper: LoadViewHelper? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_country_list
    }

    override fun initViewClick() {
        super.initViewClick()
    }

    override fun initEventAndData() {

        initRecyclerView()
        // initRecyclerView must run first, because getData's callbacks use mLoadViewHelper and
        // mAdapter, which stay null and are silently skipped until it has run.
        getData()
    }

    private fun getData() {

        CountryApi.getInstance().getCountryCode().subscribeRes(onFailure = { code, msg, _ ->
            mLoadViewHelper?.showNetWorkError {
                getData()
            }
        }) {

            if (it.isNotEmpty()) {

                // International builds drop the entry whose regionId is 86 from the shown list,
                // but the full response is what gets cached.
                val list = if (SassCons.isInternational()) it.filter { it.regionId != "86" }.toMutableList() else it

                setData(list)
                CacheHelper.getInstance().saveCountryList(JsonUtils.toJsonData(it))
            } else {
                mLoadViewHelper?.showEmpty()
            }
        }
    }

    private fun setData(it: List<BeanCountry>) {

        mLoadViewHelper?.restore()
        mDatas.clear()
        mDatas.addAll(it)

        // Only the first entry of each initial letter keeps its tag
        mDatas.forEachIndexed { index, entity ->

            var tag = entity.spell.first().uppercaseChar().toString()

            // Each tag is compared with the previous row's initial, so every letter appears once
            // only if the list arrives sorted by spell. For example, spells Aland, Albania and
            // Bahamas get the tags A, empty and B. spell must not be empty, as first() throws on
            // an empty string.
            if (index != 0) {
                if (mDatas[index - 1].spell.first().uppercaseChar().toString() == tag) {
                    tag = ""
                }

                entity.tag = tag
            } else {

                entity.tag = tag
            }
        }

        mAdapter?.notifyDataSetChanged()
    }


    private fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)


        mAdapter = CountryAdapter(mActivity, R.layout.dialog_item_country, mDatas)
        // Returns the tapped country in the result intent and closes the screen; position indexes
        // mDatas, the list the adapter was built with.
        mAdapter!!.setOnItemClickListener { view, holder, position ->
            val intent = Intent()
            intent.setExtraData(mDatas[position])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter = mAdapter

        findViewById<SideBar2>(R.id.contact_zsidebar).setOnTouchingLetterChangedListener { s ->


            val key = mDatas.indexOfFirst { it.tag == s }

            // indexOfFirst gives -1 when no row carries that letter, so touching a letter that is
            // absent from the list does nothing.
            if (key != -1) {
                (findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    key,
                    0
                )
            }
        }
        findViewById<SideBar2>(R.id.contact_zsidebar).setTextView(findViewById<TextView>(R.id.contact_dialog))


        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.xRecyclerView))
        mLoadViewHelper?.setEmptyMessage(getString(R.string.setting_no_country_for_select))
        // The loading view stays until setData restores the list, or until a failure or an empty
        // response replaces it.
        mLoadViewHelper?.showLoading()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish, so the screen exits with the slide-out-bottom animation and
        // the screen below has no enter animation.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }


}
