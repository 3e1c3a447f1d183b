/*
 * Loads every message held by the important-message manager on the mDefault dispatcher and gives
 * the view either a list of BeanImportant items or a failure callback, switching to mMain for each
 * view call.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.model.MessageFactory
import kotlinx.coroutines.withContext

class ImportantThingPresent : XPresenter<ImportantThingContract.View>() {
    fun getImportantThing() {
        mLaunch(mDefault) {
            val manager = IMManagerExt.getInstance().importantManager
            val allImportantMsg = manager.getAllImportantMsg()
            // Having no stored messages is reported as a failure rather than as an empty list.
            if (allImportantMsg.isEmpty()) {
                withContext(mMain) { mView.renderLaterFail() }
                return@mLaunch
            }

            val temp = allImportantMsg.map { im ->
                BeanImportant(MessageFactory.getMessage(im)!!, false)
            }
            withContext(mMain) { mView.renderLaterList(temp) }
        }
    }
}
