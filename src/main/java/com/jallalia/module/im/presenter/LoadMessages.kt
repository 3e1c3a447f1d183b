package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.offline.IMOfflineTimerUtils
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.utils.FriendRiskManager
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * @param paramTime 当前获取的时间
 * @param map:   等待并插入的消息
 * @param senderId 是否只需要查询某个人的消息
 * */
suspend fun ChatPresenter.loadMessages(
    paramTime: Long?,
    map: List<BaseMessage>?,
    senderId: Long?,
): List<BaseMessage> {
    if (paramTime == null && this.id == SaveMoneyAccount.officalId) {
        SaveMoneyAccount.secondGreet
    }
    //TODO:-----------------------------------本地数据库-----------------------------------
    //限制查询超时
    val re_base =
        withTimeoutOrNull(5000L) {
            getMessageFromLocal(paramTime, map, senderId)
        }
    val re_msg: MutableList<BaseMessage> = ArrayList()
    //结果
    var re: List<IMBeanMessage> = re_base ?: emptyList()

    Mloger.e("getMessage------------------数据库查询结果：" + re.size)
    val timerList = IMOfflineTimerUtils.getOfflineTimerData(this.id!!)
    //TODO:超过1分钟，还再发送中，更改为发送失败,
    re.forEach {
        if (it.sendStatus == SendStatus.sendIng && it.createTime!! < (TimeUtils.getServerMillis() - 1000 * 60 * 1)) {
            it.sendStatus = SendStatus.sendFail
            //发送失败
            IMManagerExt.getInstance().messageManager.updateMessageInfo(it.dbId, SendStatus.sendFail)
        }
        re_msg.add(MessageFactory.getMessage(it))
    }
    //获取这个数据库查询结果中的 最开始的时间戳
    val earliestMsg = re_msg.minByOrNull { it.createTime ?: 0 }
    if (earliestMsg != null) {
        Mloger.i("最早的消息时间：" + earliestMsg.message)
    }
    var time = earliestMsg?.createTime

    var isLocalNoMatchRemote = false
    //最早消息时间存在且有离线时间记录
    if (time != null && timerList?.isNotEmpty() == true) {
        isLocalNoMatchRemote = true
    }
    Mloger.e("getMessage 检查离线-------------time:" + time + "---------数据库查询结果:" + re_msg.size + "-------是否有离线：" + isLocalNoMatchRemote)
    var pullNetCheck = re_msg.size < 30 && time != -100L && !isLocalNoMatchRemote
    if (pullNetCheck || re_msg.size == 0) {
        Mloger.e("----------------------添加-" + time + "-----------------" + re_msg.size + "--------------" + isLocalNoMatchRemote)
        if (!(this.id?.equals(FuliAccount.officalId) == true || this.id?.equals(SaveMoneyAccount.officalId) == true) && !(!map.isNullOrEmpty() && map!![0].contentType == IMElemType.ENCRYPTION) && senderId == null) {
            re_msg.add(
                MessageFactory.getMessage(
                    IMBeanMessage(
                        dbId = -111,
                        contactId = this.id!!,
                        chatId = this.id!!,
                        type = this.type!!,
                        contentType = IMElemType.ENCRYPTION,
                        createTime = -100,
                    )
                )
            )
        }
        withContext(Dispatchers.Main) {
            mView?.renderStopSmartRefresh()
        }
    }
    // 首次加载消息 会在开头 展示风险提示
    if (paramTime == null && this.type == IMConversationType.Single) {
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(this.id!!)
        FriendRiskManager(contactInfo).getRiskSystemMessage(this.id!!)
            ?.let { re_msg.add(0, it) }
    }
    withContext(Dispatchers.Main) {
        mView?.renderStopSmartRefresh()
    }
    isGetMsgIng = false
    map?.let {
        re_msg.addAll(0, it)
    }
    if (type == IMConversationType.Group) {
        try {
            return updateGroupMsgReadCounts(id!!, type!!, re_msg)
        } catch (e: Exception) {
            Mloger.d("getMsgsReadCount e:$e")
        }
    }
    return re_msg
}
