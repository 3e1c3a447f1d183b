/*
 * Turns the stored later entries into message models and hands them to the view, sending an empty
 * result to a separate failure callback instead.
 */
package com.jallalia.module.im.presenter

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.model.MessageFactory

class ConversationLaterPresenter : XPresenter<ConversationLaterContract.View>(){
    fun getLaterPro(){
        // The list is loaded inside this mDefault launch; both view callbacks are posted to the main thread.
        mLaunch (mDefault){
            val list = IMManagerExt.instance.laterProManager.getAllLaterBeanMessage()
            // Each stored entry maps to exactly one message in the stored order, so the view
            // receives as many messages as there are entries.
            val messages = list.map { MessageFactory.getMessage(it)!! }
            Handler(Looper.getMainLooper()).post {
                if (messages.isNotEmpty()){
                    mView.renderLaterList(messages)
                }else{
                    mView.renderLaterFail()
                }
            }
        }
    }
}
