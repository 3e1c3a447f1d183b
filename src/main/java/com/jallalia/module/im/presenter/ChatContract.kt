/*
 * Declares the callbacks a chat presenter pushes to its view: message lists from several sources,
 * send results keyed by local database id, unread counts, group-top and clearing results, and the
 * friend's online state. Callbacks with empty bodies are optional. Views must implement the
 * others, including getMessageTipsLifecycle.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.BeanOfflineAt
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.OnlineFriend
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.data.MessageTipsLifecycle

interface ChatContract {
    interface View :BaseView{
        fun renderMsgList(datas: List<BaseMessage?>?)
        /**
         * The two overloads differ only in how the first unread message is given: as the message
         * itself or as a nullable Long. Both default to doing nothing.
         */
        fun renderUnreadNum(num: Int,firstMsg:IMBeanMessage?){}
        fun renderUnreadNum(num: Int,firstMsg:Long?){}
        fun renderOfflineMsgByAt(datas:List<IMBeanMessage>,atTime:Long){}
        fun renderOfflineMsgCenter(datas:List<IMBeanMessage>){}
        fun renderOfflineMsgList(datas: List<IMBeanMessage>?)
        fun renderTimeScopeMsgList(datas: List<IMBeanMessage>?, t:Int) //类型 ，0：当前时间点，-1，之前的数据，1，之后的数据
        fun renderTitleAction(showBurnAfterReading:Boolean, showScreenNotice:Boolean){}
        fun renderMsgChange(dbId:Long,msg:String){}
        /**
         * The message is matched by its local dbId. The server id and the date may both be null.
         */
        fun renderMsgSuss(dbId:Long,severId:Long?,date:Long?)
        /**
         * date defaults to null, so callers can report a status without a time.
         */
        fun renderMsgFail(dbId:Long,status: SendStatus?,date:Long?=null)
        fun renderMsgLocationFail(type:Int){}
        fun updateAskMessage(msg:IMBeanMessage){}
        fun renderScrollById(dbId:Long)
        fun renderStopSmartRefresh(){}
        fun renderCustomerSevUnread(num:Int)
        fun renderCSFirstAuto(datas:List<BeanCSAuto>){}
        fun renderBothClearSuccess(){}
        fun renderBothClearFail(code:Int,errMsg:String){}
        fun renderDelGroup(){}
        fun renderDelGroupTopSuss()
        fun renderDelGroupTopFail(msg:String?)
        fun renderAtMeNew(datas:List<BeanOfflineAt>){}
        fun rederTitleOnlineState(onlineFriend:OnlineFriend){}
        fun renderSelectCheck(startDbId:Long){}
        fun renderGoAuth(){}
        /**
         * A null groupTop is allowed, so the view must handle the case where there is no top
         * message.
         */
        fun renderGroupTopMsg(groupTop: BeanGroupTop?)
        /**
         * Every chat view must supply this; null is allowed.
         */
        fun getMessageTipsLifecycle(): MessageTipsLifecycle?
    }
}
