package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.isNoticeForConversationIcon
import com.jallalia.im.basic.event.EventChatNumChange
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.BeanAddPrivate
import com.jallalia.lib.im.http.BeanSecretPrivateKouling
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.contact.pinyin.CharacterParser
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecretConversationPresenter :
    SocketLiveData<SecretConversationContract.View>() {
    val mCharacterParser = CharacterParser.getInstance()

    fun getConversation() {
        mLaunchJob(mMain) {
            // The private conversation list is read on a background dispatcher; counting and
            // rendering resume on the main thread.
            val lConversations = withContext(Dispatchers.Default) {
                IMManagerExt.getInstance().conversationManager.privateConversation
            }
            var num = 0;
            // Conversations whose notice hides the icon are left out of the unread total, but the
            // full unfiltered list is still rendered below.
            lConversations.filter { !it.notice.isNoticeForConversationIcon() }
                .forEach {
                    num += ChatInfoUtils.getUnReadNum(
                        it.unReadCount,
                        it.unReadCountCustomer
                    )
                }
            // The total is posted as a refresh without vibration before the list is rendered.
            EventBusUtils.post(EventChatNumChange(num, isReFresh = true, isNeedVibrator = false))
            mView?.renderConversation(lConversations)
        }
    }

    /**
     * Ends this presenter as onDestroy does: the pending requests lose their callbacks.
     */
    fun destroy() = onDestroy()

    val secretConversationSize: Int get() {
        return IMFriendsManager.getInstance().getSecretFriendSize()
    }

    fun addSecretConversation(ids: List<Long>) {
        addSubscribe(SecretConversationApi.secretConversation(true, ids)
            .setOnFail_2 { code, errMsg, data ->
                ToastUtil.showShort(errMsg)
                ProgressDialog.getInstance().dismiss()
            }
            .setOnSuss_2 { bap, msg ->
                mLaunch(mMain) {
                    AroProviderApi.getRedApi()?.addVipExperience(17)
                    ProgressDialog.getInstance().dismiss()
                    // Local friend status is written only after the server accepts the change, off
                    // the main thread, and before the view is told, so the view reads the updated
                    // state.
                    withContext(Dispatchers.Default) {
                        ids.forEach {
                            IMFriendsManager.getInstance().updateFriendStatus(
                                friendId = it.toLong(),
                                privateConversation = 1,
                                privateTime = bap?.privateTime
                            )
                        }
                    }
                    mView?.renderAddSuccess(ids)
                }
            }
        )
    }

    fun removeSecretConversation(ids: List<Long>) {
        addSubscribe(SecretConversationApi.secretConversation(false, ids)
            .setOnFail_2 { code, errMsg, data ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
            }
            .setOnSuss_2 { data, msg ->
                mLaunch(mMain) {
                    ProgressDialog.getInstance().dismiss()
                    // Removal resets the private flag to 0 and the private time to 0L for every
                    // id.
                    withContext(Dispatchers.Default) {
                        ids.forEach {
                            IMFriendsManager.getInstance().updateFriendStatus(
                                friendId = it.toLong(),
                                privateConversation = 0,
                                privateTime = 0L
                            )
                        }
                    }
                    mView?.renderRemoveSuccess(ids)
                }
            }
        )
    }

    fun checkKouling(kl: String) {
        addSubscribe(SecretConversationApi.checkPrivateKouling(kl).setOnSuss_2 { integer, msg ->
            if (integer == 1) {
                mView?.renderCheckSuccess()
            }
        })
    }

    fun analysisEnter() {
        addSubscribe(SecretConversationApi.analysisEnter()
            .setOnSuss_2 { data, msg ->

            }
        )
    }

    fun sharePrivateCode() {
        addSubscribe(SecretConversationApi.sharePrivateCode()
            .setOnSuss_2 { data, msg ->
                Mloger.e("----------data==>$data")
                // A null response or a null code both reach the view as an empty string.
                var kouling = ""
                data?.let {
                    kouling = it.code ?: ""
                }
                mView?.renderShareKouling(kouling)
            }.setOnFail_2 { code, errMsg, data ->
                mView?.renderShareFail(errMsg)
            })
    }
}
