/*
 * Declares the calls other modules make into the IM module through ARouter, reached with
 * AroProviderApi.getIMApi. They cover group heads, VIP icons, chat bubbles, group and contact
 * lookups, socket state, and a local mail store with read marks. The group fetch answers through a
 * callback rather than a return value.
 */
package com.jallalia.lib.api.arouter.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.lib.api.bean.BeanContact
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.api.bean.BeanGroupBasis

/**
 * What the IM module offers the others: contacts, groups, chat bubbles, mails.
 */
interface IIMProvider : IProvider {
    fun loadGroupHeadView(groupId: Long?, view: ImageView, array: Array<String>? = null)
    fun loadGroupSuperIcon(view: TextView, isSuper: Boolean?, isKnowledge: Boolean = false)
    fun loadVipIcon(name: View, tag: TextView, isVip: Boolean?, experience: String?, type: Int?)
    /**
     * back gets a BeanGroupBasis. On failure only errCode (non-zero) and errMsg are set, so check
     * errCode before reading the other fields.
     */
    fun getGroupInfoByNet(groupId: Long?, back: (info: BeanGroupBasis) -> Unit)
    fun sendUpgradeGroup(groupId: Long?)
    fun getDefaultBubble(isTo: Boolean): Int
    fun getBubbleRes(bubbleId: Int, isTo: Boolean): Int
    fun saveContactInfo(contact: BeanContact)
    fun isIMSocketConnect(): Boolean
    fun getFriendById(friendId: Long): BeanContact?
    fun getFriendByIdNoRemark(friendId: Long): BeanContact?
    fun getContactById(contactId: Long): BeanContact?
    fun sendMomentMsg(userIds: List<Long>, spContent: String, isFriend: Boolean)
    fun isFriend(userId: Long): Boolean
    fun isBlackFriend(userId: Long): Boolean
    fun deleteChatBg()
    fun getMailLastTime(): Long
    fun updataMails(list: List<BeanDBMail>)
    fun deleteNoInclude(ids: List<Long>)
    fun getAllMails(): List<BeanDBMail>
    fun getUnreadCount(): Int
    fun signReaded(id: Long)
    fun signAllReaded()
    fun initRtcCall()
    fun replaceOssDomain(originUrl: String): String
}
