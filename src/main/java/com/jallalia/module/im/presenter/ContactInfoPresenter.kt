/*
 * Backs a contact profile screen: its methods read the local friend and greet stores, send friend
 * apply or agree requests, or call socket APIs, and most report back through the attached view's
 * render methods. Some requests are registered with addSubscribe and others are only given
 * callbacks. The album path chains two requests that fill one shared list until four items can be
 * shown. Friend-group membership is cached in userInFriendGroups after each successful load. Some
 * callbacks tolerate a missing view with safe calls, while others force it non-null.
 */
package com.jallalia.module.im.presenter

import android.content.Context
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.bean.BeanAlbumItem
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.im.http.SCAlbumSocketApi
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil

class ContactInfoPresenter : SocketLiveData<ContactInfoContract.View?>() {
    //用户所属的好友分组
    val userInFriendGroups = mutableListOf<BeanFriendGroup>()
    /**
     * If the contact has no stored friend application, nothing renders. Otherwise the latest greet
     * messages for that application's dbId reach the view as a mutable copy. The mView!! requires
     * a view to be attached.
     */
    fun getGreetList(contactId: Long) {
        IMManagerExt.instance.getFriendsManager().getFriendApplyById(contactId)?.let {
            IMManagerExt.instance.getGreetMsgManager().getLatelyGreetMsg(it.dbId).also { greetMsgs ->
                mView!!.renderGreetMsgs(greetMsgs.toMutableList())
            }
        }
    }


    fun updateFriendBlack(fid: Long, isBlack: Int) {
        // The status write runs inside mLaunch on mDefault rather than on the caller, and no
        // result is sent to the view.
        mDefault.mLaunch {
            IMFriendsManager.instance.updateFriendStatus(fid, isBlack = isBlack)
        }
    }

    fun subFriendAgree(
        contactId: Long,
        nickname: String,
        requestType: String?
    ) {
        // An agree request carries type code 20 and an empty way, and both outcomes map to the
        // agree render methods.
        FriendsManager(
            contactId,
            nickname,
            20,
            "",
            method = requestType
        )
            .setIMDataCallBack(object : IMDataCallBack<Int> {
                override fun onError(errCode: Int, errMsg: String) {
                    getView()?.renderAgreeFriendFail(errCode, errMsg)
                }

                override fun onSuccess(obj: Int) {
                    getView()?.renderAgreeFriendSuss()
                }
            }).sendFriendsAgree()
    }

    fun subSendFriendApply(
        contactId: Long,
        nickname: String,
        way: String?,
        groupId: Long? = null,
        requestType: String?,
        greet: String,
        searchBy: String? = null,
        type: String? = null
    ) {
        // An apply request carries type code 10. The send call casts the view to Context, so the
        // attached view must be one.
        FriendsManager(
            contactId,
            nickname,
            10,
            way,
            groupId,
            requestType,
            greet,
            searchBy,
            type
        )
            .setIMDataCallBack(object : IMDataCallBack<Int> {
                override fun onError(errCode: Int, errMsg: String) {
                    getView()?.renderAgreeFriendFail(errCode, errMsg)
                }

                override fun onSuccess(obj: Int) {
                    // A success value of 20, the same code an agree request uses, renders as
                    // agreed; any other value renders as an application sent.
                    if (obj == 20) {
                        getView()?.renderAgreeFriendSuss()
                    } else {
                        getView()?.renderApplyFriendSuss()
                    }
                }
            }).sendFriendsApply(getView() as Context)
    }


    fun getContactData(contactId: Long, groupId: Long?) {
        LogUtil.e("-------getContactInfo---$contactId----$groupId")
        // A groupId of 0 is sent as null, the same as no group. For example, 0 becomes null and 5
        // stays 5.
        FriendSocketApi.relationInfo(contactId, groupId.takeIf { it != 0L })
            .setOnSuss { data, _ ->
                data?.let {
                    getView()?.renderContactInfo(it)
                }
            }
            .setOnFail { errCode, msg, _ ->
                if (errCode == 60404) {
                    // Only error 60404 reaches the view; any other failure is ignored.
                    getView()?.renderContactFail(errCode, msg)
                }
            }
    }

    fun getTargetContactData(contactId: Long) {
        LogUtil.e("-------getTargetContactData---${contactId}---")
        FriendSocketApi.relationTargetUserInfo(contactId)
            .setOnSuss { data, _ ->
                data?.let {
                    getView()?.renderContactInfo(it)
                }
            }
            .setOnFail { errCode, msg, _ ->
                if (errCode == 60404) {
                    // Same filter as getContactData: only 60404 is shown.
                    getView()?.renderContactFail(errCode, msg)
                }
            }
    }

    fun delContact(id: Long) {
        // Failure passes only the message to the view and drops the error code.
        IMFriendsManager.instance.delFriendById(id, object : IMDataCallBack<String> {
            override fun onError(errCode: Int, errMsg: String) {
                getView()!!.renderDelFriendFail(errMsg)
            }

            override fun onSuccess(obj: String) {
                getView()!!.renderDelFriendSuss()
            }

        })
    }

    fun addBlackList(contactId: Long) {
        // addSubscribe registers the request with this presenter; the outcome maps to the
        // add-black render methods.
        addSubscribe(
            FriendSocketApi.relationAddBlack(contactId)
                .setOnSuss { _, _ ->
                    getView()!!.renderAddBlackSuss()
                }
                .setOnFail { _, msg, _ ->
                    getView()!!.renderAddBlackFail(msg)
                }
        )
    }

    fun removeBlackList(contactId: Long) {
        addSubscribe(
            FriendSocketApi.relationRemoveBlack(contactId)
                .setOnSuss { _, _ ->
                    getView()!!.renderRemoveBlackSuss()
                }
                .setOnFail { _, msg, _ ->
                    getView()!!.renderAddBlackFail(msg)
                }
        )
    }


    fun starFriend(star: Boolean, userId: Long) {
        addSubscribe(
            FriendSocketApi.starFriend(star, userId)
                .setOnSuss { _, _ ->
                    val starTime = if (star) TimeUtils.getServerMillis() else 0L
                    // The local record gets the server time when starring and 0 when unstarring,
                    // and the view then receives the same value.
                    IMFriendsManager.instance.updateFriendStatus(
                        friendId = userId,
                        loveStar = starTime,
                    )
                    getView()!!.renderStarSuccess(star, starTime)
                }
                .setOnFail { _, msg, _ ->
                    ToastUtil.showShort(msg)
                    getView()!!.renderStarFail()
                }
        )
    }


    @Deprecated("3.34.0,删除朋友圈入口")
    fun getFriendAlbum(userId: Long) {
        // One list is shared by the top-items request and the full-list fallback, so the fallback
        // can extend what the first request returned.
        val albumItemList = mutableListOf<BeanAlbumItem>()
        SCAlbumSocketApi.getTopAlbumItem(
            userId
        )
            .setOnSuss { list, _ ->
                list?.let {
                    albumItemList.addAll(it)
                }
                // With 6 top items, the first four are rendered; with 2, the full list is fetched
                // to fill up.
                if (albumItemList.size >= 4) {
                    getView()!!.renderTaAlbum(albumItemList.take(4).toMutableList())
                } else {
                    getAlbumAll(userId, this, albumItemList)
                }
            }.setOnFail { _, _, _ ->
                getAlbumAll(userId, this, albumItemList)
            }
    }

    /**
     * New items whose moment_id is already in the list are removed from the response, and the rest
     * are appended. For example, top items A,B plus a full list of A,C,D gives A,B,C,D. Success
     * renders at most four items; failure renders the list as it stands, without the limit.
     */
    private fun getAlbumAll(
        userId: Long,
        presenter: ContactInfoPresenter,
        albumItemList: MutableList<BeanAlbumItem>
    ) {
        SCAlbumSocketApi.albumAllList(
            userId
        )
            .setOnSuss { bean, msg ->
                bean?.items?.let { newItems ->
                    newItems.removeAll { item ->
                        albumItemList.firstOrNull { it.moment_id == item.moment_id } != null
                    }
                    albumItemList.addAll(newItems)
                }
                presenter.getView()!!.renderTaAlbum(albumItemList.take(4).toMutableList())
            }.setOnFail { _, _, _ ->
                presenter.getView()!!.renderTaAlbum(albumItemList)
            }
    }

    //加载【用户所属的好友分组】数据
    fun getFriendGroups(friendId: Long) {
        addSubscribe(FriendSocketApi.getUserInFriendGroups(friendId)
            .setOnSuss { data, msg ->
                data.orEmpty().let {
                    // The cache is replaced rather than merged, and null data clears it. On
                    // failure the cache and the view are left unchanged.
                    userInFriendGroups.clear()
                    userInFriendGroups.addAll(it)
                    getView()!!.renderFriendGroups(it)
                }
            }.setOnFail { _, _, _ ->
            })
    }
}
