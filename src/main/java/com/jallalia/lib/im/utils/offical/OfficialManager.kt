/*
 * Registry of the user-visible official accounts, with lookups over it. userVisbleOfficialArray is
 * rebuilt on every read from SystemNotificationAccount and FileAccount, and the id checks, friend
 * lookup and friend list all scan it in order. isIOfficialAccount also accepts a fixed list of
 * extra ids. sendMessage stores a message, updates an official conversation and posts the message
 * on EventBus.
 */
package com.jallalia.lib.im.utils.offical

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.tencent.mars.xlog.Mloger

object OfficialManager {
    
    /*<main>*/
    
    fun sendOfficialMsgOnMainStart() {

    }
    /*</main>*/

    /**
     * 所有的登记好的官方号数组
     */
    @get:JvmName("userVisbleOfficialArray")
    val userVisbleOfficialArray: Array<IOfficalAccount>
        get() = arrayOf(
            SystemNotificationAccount,
            FileAccount
        )
    /**
     * Returns a freshly built array with the same two accounts as the property getter.
     */
    fun getUserVisbleOfficialArray() = userVisbleOfficialArray

    /**
     * 保存消息并更新对应官方号的会话，再通过EventBus发出
     */
    @Deprecated("模拟官方号发消息，用IOfficalAccount的")
    fun sendMessage(imb: IMBeanMessage, save:Boolean=true,officialId:Long=SaveMoneyAccount.officalId){
        // With save false, the message is only posted: it is not stored and no conversation is
        // touched.
        if (save){
            imb.dbId = IMManagerExt.getInstance().messageManager.createMessage(imb)
            // officialId is passed in as the senderId, and its default comes from
            // SaveMoneyAccount.
            SystemNotificationAccount.saveMinAilConversationWithAddUnRead(imb.createTime,officialId)
        }
        // Posted in both cases; when nothing was saved, dbId keeps whatever the caller set.
        EventBusUtils.post(imb)
    }
    
    fun isIOfficialSystemAccount(id:Long?):Boolean{
        var match:IOfficalAccount? = null
        // A null id never matches. Otherwise the result is true when some registered account has
        // this id.
        for (account in userVisbleOfficialArray) {
            val officalId = account.officalId
            if (id != null && officalId == id)
            {
                match = account
                break
            }
        }
        return match != null
    }
    
    /**
     * 判断这个id是否是官方噶
     */
    fun isIOfficialAccount(id:Long?):Boolean{
    
        // The fixed ids come first, followed by the registered accounts' ids. A null id returns
        // false.
        val officialIds = mutableListOf(
                1013492002953625600L,
                1186879402399502336L,
                889636898060894208L,
                1212916677038059520L,
                1217337836517220352L,
                1211819020278308864L
        ) + userVisbleOfficialArray.map { it.officalId }
    
        var found = false
        for (longValueId in officialIds) {
            if (id != null && longValueId == id) {
                found = true
                break
            }
        }
        return found
    }
    
    /**
     * 获得好友信息
     */
    fun getFriendInfo(id:Long):IMBeanFriend?{
        var match: IOfficalAccount? = null
        for (element in userVisbleOfficialArray) {
            val officalId = element.officalId
            if (officalId == id) {
                match = element
                break
            }
        }
        // Returns null for ids not in the registry. On a match the friend bean is built twice,
        // once for the log line and once for the return value.
        if (match == null) return null
        Mloger.d("官方号名字-----${match?.getIMBeanFriend()?.nickname}")
        return match.getIMBeanFriend()
    }
    /**
     * 获得显示在好友列表的官方号数组 这里是用户
     */
    fun getUserVisibleFriendList(): List<IMBeanFriend> {
        // mapNotNull keeps every entry, because getIMBeanFriend returns a non-null bean.
        return userVisbleOfficialArray.toList().mapNotNull {
            it.getIMBeanFriend().apply {
                // 客服号的名字在展示的时候用动态获得的
                if (it.officalId == KefuAccount.officalId){
                    this.nickname = it.officalName()
                }
            }
        }
    }
    
    /**
     * 判断当前id是否存在其中排除指定的数组
     */
    fun isFilterPartOffical(id:Long?,vararg except:Long):Boolean{
        // Example: FileAccount's id with an empty except gives true, and the same id listed in
        // except gives false. A null or unregistered id gives false.
        var result = false
        if (id == null) return result

        val officalId = id
        val needFind = userVisbleOfficialArray.toList().find {
            officalId == it.officalId
        }
        if (needFind != null) {
            result = except.find { needFind.officalId == it } == null
        }
        return result
    }

}
