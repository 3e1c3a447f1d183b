package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.model.MessageFactory

class ConversationLaterPresenter : XPresenter<ConversationLaterContract.View>(){
    fun getLaterPro(){
        // Both view callbacks run inside this mDefault launch.
        mLaunch (mDefault){
            val list = IMManagerExt.instance.laterProManager.getAllLaterBeanMessage()
            if (list.isNotEmpty()){
                // A null from MessageFactory throws here, so one unmappable entry fails the whole
                // list.
                mView.renderLaterList(list.map { MessageFactory.getMessage(it)!! })
            }else{
                mView.renderLaterFail()
            }
        }
    }
}
