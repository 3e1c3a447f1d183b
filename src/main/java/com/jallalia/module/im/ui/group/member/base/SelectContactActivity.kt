/*
 * Feeds contacts from a ContactPresenter into an inherited picker screen. initUI creates and
 * attaches the presenter, and renderContactData fills the inherited mDataOld and mDatas lists,
 * sets the letter side bar and refreshes the list.
 */
package com.jallalia.module.im.ui.group.member.base

import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R

/**
 * Description:选择联系人的基类
 */
open class SelectContactActivity : SelectMemberActivity() , ContactContract.View {

    protected lateinit var mContactPresenter: ContactPresenter
    override fun initUI() {
        super.initUI()
        mContactPresenter = ContactPresenter()
        mContactPresenter.attachView(this)
        mContactPresenter.onCreated()
    }

    /**
     * Side-bar letters come only from isTag entries with a non-empty sort letter; on an empty
     * result the empty page is switched to the no-member image and text before it is shown.
     */
    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        val letterList: MutableList<String> = ArrayList()
        for (entity in datas) {
            if (entity.isTag) {
                if (!entity.getSortLetters().isEmpty()) {
                    letterList.add(entity.getSortLetters())
                }
            }
        }
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(letterList)
        findViewById<RecyclerView>(R.id.xRecyclerView).adapter?.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember, getString(R.string.no_member))
            mLoadView.showEmpty()
        }
    }

    override fun initEventAndData() {
    }

    /**
     * Ends the presenter created in initUI after the base teardown has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != mContactPresenter) {
            mContactPresenter.onDestroy()
        }
    }
}
