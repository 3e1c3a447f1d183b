/*
 * Reads @-messages in a coroutine launched with mDefault. Each one is wrapped through
 * MessageFactory into a BeanImportant, and the whole list goes to the view in one call. An empty
 * list reports failure instead. deleteAtMsg removes one entry by its database id.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.model.MessageFactory

class AtMsgPresent:XPresenter<AtMsgContract.View>() {

    fun getAtMsgThing(time: Long) {
        mLaunch(mDefault) {
            val result = IMManagerExt.instance.imAtMessageExt.getAllAtMsg(time)
            // A Long result is used as the next time to query, so the lookup repeats until a list
            // comes back. A result of any other type renders nothing.
            if (result is Long) {
                getAtMsgThing(result)
            } else if (result is MutableList<*>) {
                if (result.isNotEmpty()) {
                    val msgImportantList = result.map {
                        BeanImportant(MessageFactory.getMessage(it as IMBeanMessage)!!)
                    }
                    mView.renderLaterList(msgImportantList)
                } else {
                    mView.renderLaterFail()
                }
            }
        }
    }

    fun deleteAtMsg(dbId: Long) {
        mLaunch(mDefault) {
            IMManagerExt.instance.imAtMessageExt.deleteAtMsgById(dbId)
        }
    }

}
