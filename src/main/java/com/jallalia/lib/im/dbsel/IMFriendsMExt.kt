/*
 * Extends the friends database manager with save-or-update helpers for friends and friend
 * applications. saveOrUpdateContactInfo picks insert or update by looking the friend up by
 * friendId. saveFriendApply does the same for applications keyed by contactId, and stores any
 * greeting through IMManagerExt's greet message manager, linked to the application's database id.
 * The other methods forward straight to the inherited FriendsDBManager calls.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.db.mgr.FriendsDBManager
import com.tencent.mars.xlog.Mloger

class IMFriendsMExt : FriendsDBManager() {
    fun delFriend(contactId: Long) {
        super.delFriendById(contactId)
    }

    fun getFriendApplyById(contactId: Long): IMBeanFriendApply? {
        return super.getFriendApply(contactId)
    }

    fun delFriendApply(contactId: Long) {
        super.delFriendApplyById(contactId)
    }

    fun saveFriend(friend: IMBeanFriend) {
        super.createFriend(friend)
    }

    /**
     * This is an insert-or-update keyed on friendId. A friend not yet stored is created whole. An
     * existing one has every listed field copied from the given bean through updateFriendStatus.
     */
    fun saveOrUpdateContactInfo(friend: IMBeanFriend) {
        if (super.getFriend(friend.friendId) == null) {
            saveFriend(friend)
        } else {
            updateFriendStatus(
                    friendId = friend.friendId,
                    userIcon = friend.usericon,
                    nickname = friend.nickname,
                    remark = friend.remark,
                    gender = friend.gender,
                    account = friend.account,
                    relation = friend.relation,
                    riskStatus = friend.riskStatus,
                    riskTime = friend.riskTime,
                    destroy = friend.destroy,
                    screen = friend.screen,
                    privateConversation = friend.privateConversation,
                    privateTime = friend.privateTime,
                    loveStar = friend.loveStar,
                    vip = friend.vip,
                    vipColor = friend.vipColor,
                    vipExperience = friend.vipExperience,
                    pendantId = friend.pendantId,
                    signType = friend.signType,
                    lPunishment = friend.lPunishment,
                    rPunishment = friend.rPunishment,
                    remarkIcon = friend.remarkIcon,
                    logOut = friend.logOut
            )
        }
    }

    /**
     * The stored application is looked up by contactId. If none exists, the bean is saved;
     * otherwise the stored row is updated. With a non-empty greet, one greeting is created per
     * call: inside the insert branch for a new row, or in the block after the if/else for an
     * existing row.
     */
    fun saveFriendApply(friend: IMBeanFriendApply, greet: String, bubbleId: Int = 0, isNew: Boolean = false) {
        val dbApply = super.getFriendApply(friend.contactId)
        Mloger.d("----------saveFriendApply----------1>${dbApply}")
        if (dbApply == null) {
            // The value saveFriendApply returns becomes the greeting's dbId, which ties the
            // greeting to the new row.
            val applyDb = super.saveFriendApply(friend)
            if (!TextUtils.isEmpty(greet)) {
                IMManagerExt.getInstance().greetMsgManager.createGreetMsg(
                        IMBeanGreetMsg(
                                dbId = applyDb,
                                contactId = friend.contactId,
                                msg = greet,
                                bubbleId = bubbleId
                        )
                )
            }
            Mloger.d("----------saveFriendApply-----------2>$applyDb")
        } else {
            // readStatus is 1 when day3check() holds or the apply is new, otherwise 0; for example,
            // isNew false with day3check() false gives 0.
            val status = if (dbApply.day3check()) 1 else if (isNew) 1 else 0
            // The status column gets a value only when isNew is true; otherwise null is passed.
            // method, createTime, way and whoShare always come from the incoming bean, and
            // bubbleId from the argument.
            updateFriendApply(
                    contactId = dbApply.contactId,
                    status = if (isNew) {
                        friend.status
                    } else {
                        null
                    },
                    readStatus = status,
                    method = friend.method,
                    createTime = friend.createTime,
                    way = friend.way,
                    whoShare = friend.whoShare,
                    bubbleId = bubbleId
            )
        }
        // Because of the dbApply check, only an existing row gets a greeting here. A newly
        // inserted row got its greeting in the branch above, so the check prevents a second one.
        if (!TextUtils.isEmpty(greet)) {
            if (dbApply != null) {
                IMManagerExt.getInstance().greetMsgManager.createGreetMsg(
                        IMBeanGreetMsg(
                                dbId = dbApply.dbId,
                                contactId = dbApply.contactId,
                                msg = greet,
                                bubbleId = bubbleId
                        )
                )
            }
        }
    }

    /**
     * Lets callers change status, readStatus or method for one contactId by name, without
     * supplying the other update arguments.
     */
    fun updateFriendApplyStatus(
            contactId: Long,// 更新时的条件
            status: Int? = null,
            readStatus: Int? = null,
            method: String? = null,

            ) {
        // Only status, readStatus and method are forwarded; the remaining four arguments are always
        // null.
        super.updateFriendApply(contactId, status, readStatus, method, null, null, null, null)
    }
}

/**
 * Callers import this from the package; it hands on to IMFriendsMExt.updateFriendApplyStatus.
 */
fun IMFriendsMExt.updateFriendApplyStatus(
    contactId: Long,
    status: Int? = null,
    readStatus: Int? = null,
    method: String? = null
) = this.updateFriendApplyStatus(contactId, status, readStatus, method)
