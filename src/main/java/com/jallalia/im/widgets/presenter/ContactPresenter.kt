/*
 * Builds the grouped, alphabetized contact list for a ContactContract.View from the friends that
 * IMFriendsManager supplies. getContactListFilter filters each friend and maps it through
 * getContactEntity, which puts it into a letter list or a '#' list. sortContactEntity orders both
 * lists, and tagContactEntity marks the section headers and divider lines before the result goes
 * to renderContactData. The list building runs on the default dispatcher and rendering on main.
 * Star and VIP rows are duplicate copies placed above the alphabetical sections, so the rendered
 * list can be longer than the friend count passed as showSize.
 */
package com.jallalia.im.widgets.presenter

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.contact.pinyin.PinyinComparator
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.sourceforge.pinyin4j.BasePinyinHelper

class ContactPresenter : XPresenter<ContactContract.View>() {

    fun getContactList(
        mList: List<IMBeanGroupMember>? = null,
        contractId: Long? = null,
        isFilterOfficial: Boolean = true,
        isStartFriend: Boolean = true,
        isVip: Boolean = false
    ) {
        // Group members' ids become the existing-id list, so those members show up disabled;
        // members with a null id are dropped by mapNotNull.
        getContactListFilter(
            mList?.mapNotNull { it.id }?.toMutableList(),
            contractId, isFilterOfficial, isStartFriend, isVip, null
        )
    }

    /**
     * The contacts tab's list, with star and VIP friends on top.
     * @param flushData drops the cached friends, so they are read again from the store and the server
     * @param isRefresh fetches the friends from the server again as well
     */
    fun getContactList(flushData: Boolean, isRefresh: Boolean) {
        // Cache clearing happens before the fetch below, so getFriendsList cannot return the old
        // cached friends.
        if (flushData) IMFriendsManager.getInstance().clearChace()
        if (isRefresh) IMFriendsManager.getInstance().updateSessionFriendsList()
        // Always asks for VIP rows on top, and by the default also star rows, with no disabled or
        // selected ids.
        getContactListFilter(isVip = true)
    }

    /**
     * 获取联系人集合
     * @param ids List<Long>? 已存在的成员id，对应联系人不可选
     * @param contractId Long? 指定的联系人id
     * @param isFilterOfficial Boolean 是否过滤官方
     * @param isStartFriend Boolean 是否需要将星标好友单独置顶展示
     * @param isVip Boolean 是否需要将VIP用户单独置顶展示
     * @param selectIds List<Long>? 需指定展示的好友
     */
    fun getContactListFilter(
        ids: List<Long>? = null,
        contractId: Long? = null,
        isFilterOfficial: Boolean = true,
        isStartFriend: Boolean = true,
        isVip: Boolean = false,
        selectIds: List<Long>? = null,
    ) {
        IMFriendsManager.getInstance().getFriendsList(object : IMDataCallBack<MutableList<IMBeanFriend>?> {
            override fun onSuccess(obj: MutableList<IMBeanFriend>?) {
                // The outer job runs on main so the view can be touched; the inner launch does the
                // list building on the default dispatcher and is awaited before rendering.
                mLaunchJob(mMain) {
                    var showSize = 0
                    val mLaunch = mLaunch(mDefault) {
                        //非字母
                        val sharpList = mutableListOf<ContactEntity>()
                        //字母
                        val contactList = mutableListOf<ContactEntity>()
                        //vip
                        val vipEntities = mutableListOf<ContactEntity>()
                        //星标集合
                        val starList = mutableListOf<ContactEntity>()

                        obj?.forEach {
                            // Friends in a private conversation are hidden, unless one of them is
                            // the explicitly given contractId.
                            if (toBoolean(it.privateConversation)) {
                                if (contractId == null || it.friendId != contractId) {
                                    //私密会话中，不显示普通好友
                                    return@forEach
                                }
                            }
                            //过滤官方提示消息
                            if(isFilterOfficial && OfficialManager.isFilterPartOffical(it.friendId)){
                                //过滤部分消息提示，不作为好友展示
                                return@forEach
                            }
                            // A null selectIds means no restriction; an empty list hides every
                            // friend.
                            if (selectIds != null) {
                                if (!selectIds.contains(it.friendId)) {
                                    return@forEach
                                }
                            }
                            // getContactEntity also adds the new entry to contactList or sharpList
                            // as a side effect, so every friend that gets this far appears once in
                            // the alphabetical part.
                            val contactEntity =
                                getContactEntity(it, ids, contractId, contactList, sharpList)
                            if(isStartFriend && it.isStarFriend()){
                                //星标好友
                                val starEntity = contactEntity.copy().apply {
                                    this.sortLetters = SideBar3.LETTER_STAR
                                    this.loveStar = it.loveStar
                                }
                                starList.add(starEntity)
                            }
                        }
                        // starList is sorted separately afterwards, because it was never passed to
                        // sortContactEntity.
                        sortContactEntity(contactList, sharpList)
                        //星标好友按 loveStar 降序排列
                        if(isStartFriend && starList.size > 1){
                            starList.sortByDescending {
                                it.loveStar
                            }
                        }
                        // Entries filed under '#' come after all letter sections.
                        contactList.addAll(sharpList)
                        // showSize is taken before the VIP and star copies are prepended, so it
                        // counts each shown friend once.
                        showSize = contactList.size
                        if (isVip) {
                            //首先过滤VIP
                            val vipList = contactList.filter {
                                // A friend counts as VIP only while the VIP level is positive and
                                // the expiry is later than the server clock.
                                it.vip > 0 && it.vipExpireTime > TimeUtils.getServerMillis()
                            }
                            vipList.forEach { contactEntity ->
                                val vipEntity = contactEntity.copy().apply {
                                    this.sortLetters = SideBar3.LETTER_VIP
                                    this.vip = contactEntity.vip
                                }
                                vipEntities.add(vipEntity)
                            }
                            // VIP copies keep their alphabetical order and go in at index 0, ahead
                            // of every letter section.
                            contactList.addAll(0, vipEntities)
                        }
                        //将星标置顶
                        if(isStartFriend){
                            // Star rows are inserted at index 0 after the VIP rows, so the final
                            // order is star, VIP, A–Z, then '#'.
                            contactList.addAll(0, starList)
                        }
                        // Tagging runs last, so the star and VIP blocks get their own headers too.
                        tagContactEntity(contactList)
                    }
                    view?.renderContactData(mLaunch.await(), showSize)
                    // Online status is requested for every fetched friend, including ones filtered
                    // out above.
                    UserOnlineManager.fetchOnlineFriends(obj?.map { it.friendId } ?: emptyList(), null)
                }
            }

            override fun onError(errCode: Int, errMsg: String) {
            }
        })
    }

    fun getSecretContact() {
        mLaunchJob(mMain) {
            //非字母
            val sharpList = mutableListOf<ContactEntity>()
            //字母
            val contactList = mutableListOf<ContactEntity>()

            // Secret friends go through the same sorting and tagging as the main list, but without
            // star or VIP sections.
            val list = withContext(Dispatchers.Default) {
                var oList: List<IMBeanFriend?> =
                    IMFriendsManager.getInstance().getSecretFriend()
                for (imBeanFriend in oList) {
                    if (imBeanFriend != null) {
                        getContactEntity(imBeanFriend, null, null, contactList, sharpList)
                    }
                }
                sortContactEntity(contactList, sharpList)
                //非字母的排在字母之后
                contactList.addAll(sharpList)
                //处理分组与水平分割线的状态等
                return@withContext tagContactEntity(contactList)
            }

            //渲染列表
            mView?.renderContactData(list, list.size)
        }
    }

    /**
     * 获取遍历好的ContactEntity
     * @param imBeanFriend IMBeanFriend
     * @param existIds List<Long>?
     * @param contractId Long?
     * @param data MutableList<ContactEntity>
     * @param sharpList MutableList<ContactEntity>
     */
    private fun getContactEntity(
        imBeanFriend: IMBeanFriend,
        existIds: List<Long>? = null,
        contractId: Long? = null,
        data: MutableList<ContactEntity>,
        sharpList: MutableList<ContactEntity>
    ): ContactEntity {
        val avatar = imBeanFriend.avatar
        val nickname = imBeanFriend.nickname
        val friendName = getFriendName(imBeanFriend)
        val userId = imBeanFriend.friendId
        val status = imBeanFriend.status
        val updatetime = imBeanFriend.updatetime
        val account = imBeanFriend.account
        val numberType = imBeanFriend.numberType
        val vip = imBeanFriend.vip
        val vipColor = imBeanFriend.vipColor
        val vipExperience = imBeanFriend.vipExperience
        val contactEntity = ContactEntity(
            userId,
            avatar,
            nickname,
            remark = friendName,
            status,
            updatetime,
            type = 2,
            account = account,
            numberType = numberType,
            vip = vip,
            vipColor = vipColor,
            vipExperience = vipExperience
        )
        contactEntity.pendantId = imBeanFriend.pendantId
        // Members that already exist and the given contractId are still listed, but marked not
        // selectable.
        if (!existIds.isNullOrEmpty()) {
            if (existIds.contains(userId)) {
                contactEntity.enabled = false
            }
        }
        if (null != contractId) {
            // 指定的联系人不可选
            if (imBeanFriend.friendId == contractId) {
                contactEntity.enabled = false
            }
        }
        // The section letter comes from the remark's first character; an empty remark falls back
        // to '#', which ends up in the '#' section.
        val character = contactEntity.remark.firstOrNull() ?: '#'
        val hanyuPinyinStringArray = BasePinyinHelper.toHanyuPinyinStringArray(
            Utils.getContext(),
            character
        )

        // When the helper gives no reading, the character itself is used, so a remark starting
        // with 'b' gives "B". Otherwise the first letter of the first reading is used.
        val initial = if (hanyuPinyinStringArray.isNullOrEmpty()) {
            character.toString().uppercase()
        } else {
            hanyuPinyinStringArray[0].first().toString().uppercase()
        }

        // Only a single A–Z letter opens a letter section; for example a remark starting with '1'
        // gives "1", fails the match and is filed under '#'.
        if (Regex("[A-Z]").matches(initial)) {
            contactEntity.sortLetters = initial.uppercase()
            data.add(contactEntity)
        } else {
            contactEntity.sortLetters = "#"
            sharpList.add(contactEntity)
        }
        return contactEntity
    }

    /**
     * 排序
     * @param contactEntities MutableList<ContactEntity>
     * @param sharpEntities MutableList<ContactEntity>
     * @return MutableList<ContactEntity>
     */
    private fun sortContactEntity(
        contactEntities: MutableList<ContactEntity>,
        sharpEntities: MutableList<ContactEntity>
    ): MutableList<ContactEntity> {
        if (contactEntities.size > 1) {
            // The remark sort gives the order of entries that PinyinComparator treats as equal,
            // because sortWith below is stable.
            contactEntities.sortBy {
                it.remark
            }
        }
        if (sharpEntities.size > 1) {
            sharpEntities.sortBy {
                it.remark
            }
        }
        // Within '#', entries that start with a digit move ahead of the rest, and partition keeps
        // the remark order. For example, ["1b","3a","_x"] stays as digits ["1b","3a"] followed by
        // ["_x"].
        val (digits, others) = sharpEntities.partition {
            val firstChar = it.remark.firstOrNull()
            firstChar != null && Regex("^[0-9]*$").matches(firstChar.toString())
        }
        sharpEntities.clear()
        sharpEntities.addAll(digits)
        sharpEntities.addAll(others)
        // The PinyinComparator order is final for the letter list.
        contactEntities.sortWith(PinyinComparator())
        return contactEntities
    }

    /**
     * 重置tag
     * @param contactEntities MutableList<ContactEntity>
     * @return MutableList<ContactEntity>
     */
    private fun tagContactEntity(contactEntities: MutableList<ContactEntity>): MutableList<ContactEntity> {
        // isTag marks the first row of each run of equal sortLetters as a section header. hasLine
        // is true when the next row shares the section, or for the last row. For example,
        // [STAR,A,A,B] gives isTag [T,T,F,T] and hasLine [F,T,F,T].
        contactEntities.forEachIndexed { index, contactEntity ->
            if (index != 0) {
                val preString = contactEntities[index - 1].sortLetters
                contactEntity.isTag = preString != contactEntity.sortLetters
            } else {
                contactEntity.isTag = true
            }
            if (index == contactEntities.size - 1) {
                contactEntity.hasLine = true
            } else {
                val nextString = contactEntities[index + 1].sortLetters
                contactEntity.hasLine = contactEntity.sortLetters == nextString
            }
        }
        return contactEntities
    }
}
