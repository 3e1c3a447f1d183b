/*
 * Creates IM groups, copies groups, invites members and confirms manager-approved joins through
 * socket and HTTP group APIs, then reports each outcome to the attached view. On success or
 * partial success it writes group or member records to IMGroupManager so the local store matches
 * the server. Failure payloads go through convert2BeanLimit, which Base64-decodes them and parses
 * them into BeanGroupLimit. The invite path runs in order: subGroupAddMember builds a
 * comma-separated id string, subGroupAddMember2130 loads the group asynchronously and sends the
 * invite, and any error goes to errorOnGroupOp. Manager approval reads the group synchronously
 * instead and routes its errors to errorProcess.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.extend.basic_extend.getGroupNameNotFriendRe
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * Server calls are registered with addSubscribe, and every render call goes through the nullable
 * view, so a detached view simply receives nothing.
 */
class AddGroupPresenter : SocketLiveData<AddGroupContract.View>() {

    /**
     * Member ids are ordered as the current user first, then havContractId if given, then each
     * contact's friendId. For example, user 5 with havContractId 9 and friends 11 and 12 gives [5,
     * 9, 11, 12]. Duplicates are kept.
     */
    fun subCreateGroup2130(
        list: List<ContactEntity>,
        havContractId: Long? = null,
        mGroupName: String = ""
    ) {
        val userIds = arrayListOf<Long>()
        val userId = UserInfoUtils.getInstance().userId
        // A null current user id is still sent, as 0.
        userIds.add(userId ?: 0L)
        if (havContractId != null) {
            userIds.add(havContractId)
        }

        list.forEach {
            userIds.add(it.friendId)
        }

        addSubscribe(
            GroupSocketApi.createGroup(userIds, mGroupName)
                .setOnFail { code, msg, obj->
                    when (code) {
                        // For code 400, a limit with a non-zero groupId and a non-null joinIds
                        // list means the group exists on the server. It is saved locally only when
                        // at least one member joined, and hasSuccess reports that to the view.
                        GROUP_MEMBER_LIMIT_ON_CREATE -> {
                            val limit = convert2BeanLimit(obj)
                            if (limit != null && limit.groupId != 0L && limit.joinIds != null) {
                                var hasSuccess = false
                                if (limit.joinIds!!.size > 0) {
                                    // groupNumber records list.size, which counts the selected
                                    // contacts only, not the creator or havContractId.
                                    IMGroupManager.getInstance().saveGroupByEmpty(
                                        IMBeanGroup(
                                            groupId = limit.groupId,
                                            groupNumber = list.size,
                                            managerId = IMUserInfo.getInstance().userId,
                                            createTime = TimeUtils.getServerMillis(),
                                            joinIds = limit.joinIds
                                        )
                                    )
                                    hasSuccess = true
                                }
                                view?.renderAddLimit(limit.groupId, msg, hasSuccess)

                            } else {
                                // The loop leaves firstId holding the last id that is not the
                                // current user. With user 5 and filterIds [5, 7, 8], it ends at 8.
                                // An empty or null list leaves it at 0 and selects the plain
                                // failure dialog.
                                val filterIds: List<Long>? = limit?.filterIds
                                var firstId = 0L
                                filterIds?.forEach {
                                    if (it != firstId && it != UserInfoUtils.getInstance().userId) {
                                        firstId = it
                                    }
                                }
                                if (firstId != 0L) {
                                    view?.renderCreateFailWithDialog(firstId, msg)
                                } else {
                                    view?.renderAddFailWithDialog(msg)
                                }
                            }
                        }

                        // Code 407 gets exactly the same handling as code 400 above.
                        GROUP_LIMIT -> {
                            val limit = convert2BeanLimit(obj)
                            if (limit != null && limit.groupId != 0L && limit.joinIds != null) {
                                var hasSuccess = false
                                if (limit.joinIds!!.size > 0) {
                                    IMGroupManager.getInstance().saveGroupByEmpty(
                                        IMBeanGroup(
                                            groupId = limit.groupId,
                                            groupNumber = list.size,
                                            managerId = IMUserInfo.getInstance().userId,
                                            createTime = TimeUtils.getServerMillis(),
                                            joinIds = limit.joinIds
                                        )
                                    )
                                    hasSuccess = true
                                }
                                view?.renderAddLimit(limit.groupId, msg, hasSuccess)
                            } else {
                                val filterIds: List<Long>? = limit?.filterIds
                                var firstId = 0L
                                filterIds?.forEach {
                                    if (it != firstId && it != UserInfoUtils.getInstance().userId) {
                                        firstId = it
                                    }
                                }
                                if (firstId != 0L) {
                                    view?.renderCreateFailWithDialog(firstId, msg)
                                } else {
                                    view?.renderAddFailWithDialog(msg)
                                }
                            }
                        }

                        else -> {
                            // Only code 417 is decoded. If the decoded limit carries a non-zero
                            // groupId, the group is saved now, and the view receives a callback
                            // that renders success when invoked. Every other code passes a null
                            // callback.
                            val failCallResult =
                                if (code == 417) {
                                    convert2BeanLimit(obj) ?: null
                                } else {
                                    null
                                }
                            val into =
                                if (failCallResult != null && failCallResult.groupId != 0L) {
                                    createGroupSuccess(failCallResult)
                                    val onAction: () -> Unit = {
                                        view?.renderAddSuss(failCallResult.groupId)
                                    }
                                    onAction
                                } else {
                                    null
                                }
                            view?.renderAddFail(msg, code, into)
                        }
                    }
                }.setOnSuss { data, msg ->
                    if (data != null) {
                        createGroupSuccess(data)
                        view?.renderAddSuss(data.groupId)
                    }
                })
    }

    /**
     * Returns null when errObj is null, when the decoded text is empty, or when decoding or
     * parsing throws. The inner catch covers the Gson parse and the outer catch covers Base64
     * decoding. The bytes are turned into a String with the platform default charset.
     */
    fun convert2BeanLimit(errObj: JsonElement?): BeanGroupLimit? {
        var beanGroupLimit: BeanGroupLimit? = null
        try {
            if (errObj != null){
                val decode = Base64Utils.decode(errObj.toString())
                val s = String(decode)
                Mloger.e("------s==>"+s)
                beanGroupLimit = if (!TextUtils.isEmpty(s)) {
                    try {
                        Gson().fromJson<BeanGroupLimit>(s, object : TypeToken<BeanGroupLimit>() {}.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return beanGroupLimit
    }

    /**
     * Unlike the limit branches above, groupNumber here is the size of joinIds, and it is null
     * when joinIds is null.
     */
    private fun createGroupSuccess(limit: BeanGroupLimit) {
        //创建成功后更新本地字段
        val group = IMBeanGroup(
            groupId = limit.groupId,
            groupNumber = limit.joinIds?.size,
            managerId = IMUserInfo.getInstance().userId,
            createTime = TimeUtils.getServerMillis(),
            joinIds = limit.joinIds
        )
        IMGroupManager.getInstance().saveGroupByEmpty(group)

    }


    /**
     * The first lambda handles failures by code and the second handles success. On success it
     * saves a group record with no member list and renders success with the response's groupId.
     */
    fun subGroupCopy(groupId: Long) = addSubscribe(
            subscribeRes(IMApi.getInstance().setGroupCopy(groupId)
            , { code, msg ,data->
                when (code) {
                    GROUP_LIMIT -> {
                        // The safe cast yields null if data is not a BeanResponse. In that case
                        // nothing is saved and hasSuccess stays false.
                        val resultObj = data as? BeanResponse<BeanGroupLimit>
                        val dataObj = resultObj?.data
                        Mloger.d("subscribeRes ${dataObj == null}" )
                        var hasSuccess=false
                        if (dataObj != null && dataObj.joinIds != null && dataObj.joinIds?.size!! > 0) {
                            hasSuccess=true
                            val group = IMBeanGroup(
                                groupId = dataObj.groupId,
                                managerId = IMUserInfo.getInstance().userId,
                                createTime = TimeUtils.getServerMillis(),
                            )
                            IMGroupManager.getInstance().saveGroupByEmpty(group)
                        }
                        // The view receives the groupId passed in, while the saved record uses the
                        // groupId from the response.
                        view?.renderAddLimit(groupId, msg,hasSuccess)
                    }
                    else -> {
                        view?.renderAddFail(msg)
                    }
                }
            }
                    , { it ->
                val group = IMBeanGroup(
                        groupId = it.groupId,
                        managerId = IMUserInfo.getInstance().userId,
                        createTime = TimeUtils.getServerMillis(),
                )
                IMGroupManager.getInstance().saveGroupByEmpty(group)
                view?.renderAddSuss(it.groupId)
            }))


    /**
     * friendIds are joined with trailing commas, and the last character is then removed: [3, 4]
     * gives "3,4," and then "3,4". The list must not be empty, because an empty string makes the
     * end index -1 and substring throws.
     */
    fun subGroupAddMember(groupId: Long, list: List<ContactEntity>) {
        var ids = ""
        list.iterator().forEach {
            ids += it.friendId.toString() + ","
        }
        ids = ids.substring(0, ids.length - 1)
        subGroupAddMember2130(groupId, ids)
    }

    /**
     * Code 2333 is not a server code here. subGroupAddMember2130 passes it when a success response
     * carries no data, so it renders success without writing members.
     */
    fun errorOnGroupOp(code: Int, groupId: Long, msg: String, limit: BeanGroupLimit?) {
        if (code == 2333) {
            view?.renderAddSuss(groupId)
            return
        }

                    Mloger.d("$code , $groupId , $msg, $limit , ")
                    when (code) {
                        // 250, 401 and 408 each map to their own render method, and no local write
                        // happens for them.
                        250 ->
                            view?.renderAddHav(msg)

                        401 ->
                            view?.renderAddAuth(msg)

                        408 -> view?.renderInviteAuth(msg)
                        GROUP_LIMIT -> {
                            // 已进群的成员先写入本地
                            var hasSuccess=false
                            // Only members listed in joinIds are added locally, together with the
                            // server's joinTime. hasSuccess tells the view whether any of them
                            // joined.
                            if (limit != null && limit.joinIds != null && limit.joinIds!!.size > 0) {
                                hasSuccess=true
                                    IMGroupManager.getInstance().addGroupMemberById(
                                            groupId,
                                            limit!!.joinIds?.joinToString(",") ?: "", limit!!.joinTime
                                    )

                            }
                            view?.renderAddLimit(groupId, msg,hasSuccess)
                        }
                        else -> {
                            // For 417 with a decoded limit, members are written immediately. A
                            // null joinIds list is passed as an empty string. The view also
                            // receives a callback that renders success.
                            val into = if (code == 417 && limit != null) {
                                IMGroupManager.getInstance().addGroupMemberById(
                                        groupId,
                                        limit!!.joinIds?.joinToString(",") ?: "", limit!!.joinTime
                                )
                                val onAction: () -> Unit = {
                                    view?.renderAddSuss(groupId)
                                }
                                onAction
                            } else {
                                null
                            }

                            view?.renderAddFail(msg, code, into)
                        }

                    }

    }

    /**
     * ids must be comma-separated numbers, because each part goes through toLong and a non-numeric
     * part throws. Group info is loaded asynchronously. If loading fails, only the progress dialog
     * is dismissed and the view is not told.
     */
    fun subGroupAddMember2130(groupId: Long, ids: String, notify: String? = null) {

        IMGroupManager.getInstance().getGroupInfoById(groupId, callback = object : IMDataCallBack<IMBeanGroup> {
            override fun onError(errCode: Int, errMsg: String) {
                ProgressDialog.getInstance().dismiss()
            }

            override fun onSuccess(data: IMBeanGroup) {

                var avatar: String? = null
                var type = 0
                // A super group with an icon sends that icon with type 1. Any other group sends
                // its member icons joined by commas with type 0, and this may be null when
                // memberIcon is null.
                if (!data.groupicon.isNullOrEmpty() && data.isSuper) {
                    Mloger.d(data.groupicon.toString())
                    type = 1
                    avatar = data.groupicon
                } else {
                    avatar = data.memberIcon?.joinToString(",")
                    Mloger.d("${data.memberIcon.toString()}")
                }
                var title = data.getGroupName()

                Mloger.d("groupInvite2130 $type avatar = $avatar $title")
                addSubscribe(GroupSocketApi
                        .inviteGroup(ids.split(",").map { it.toLong() }, groupId, title, avatar, type, notify)
                        .setOnFail { code, msg, obj ->
                            val limit = convert2BeanLimit(obj)
                            errorOnGroupOp(code, groupId, msg, limit)
                            // On failure the dialog is dismissed after the error is rendered. On
                            // success it is dismissed before.
                            ProgressDialog.getInstance().dismiss()
                        }
                        .setOnSuss { data, msg ->
                            ProgressDialog.getInstance().dismiss()
                            if (data != null) {
                                IMGroupManager.getInstance().addGroupMemberById(
                                        groupId,
                                        data.joinIds?.joinToString(",") ?: "", data.joinTime
                                )
                                view?.renderAddSuss(groupId)
                            }else{
                                errorOnGroupOp(2333,groupId,"",null)//200错误处理
                            }
                        }
                )
            }
        })

    }

    /**
     * The group is read synchronously from the local store. If it is missing, the call stops with
     * a generic failure message and no request is sent.
     */
    fun subGroupManagerAgree(groupId: Long, userIds: String, inviterId: String, joinType: Int, notify: String? = null, notifyId: Long) {

        val group = IMGroupManager.getInstance().getGroupInfoById(groupId)
        if (group == null) {
            view?.renderAddFail(Utils.getContext().getString(R.string.im_fail))
            return
        }
        val result = group.groupicon
        val isAvatar: Int
        val avatar: String
        // A non-empty group icon is sent with flag 1. Otherwise the nine-icon id list from
        // IMGroupManager is joined by commas and sent with flag 0.
        if (!TextUtils.isEmpty(result)) {
            isAvatar = true.toInt()
            avatar = result!!
        } else {
            val joinIds = IMGroupManager.getInstance().getGroupNineIcon2(groupId, false)
            avatar = joinIds.joinToString(",")
            isAvatar = false.toInt()
        }

        val title = group.getGroupNameNotFriendRe()

        addSubscribe(GroupSocketApi
                .inviteAgreeByGroupManager(groupId, userIds.split(",").map { it.toLongOrNull() ?: 0L }, inviterId.toLong(), joinType, title, avatar, isAvatar, notify, notifyId)
                .setOnFail { code, msg, obj ->
                    val limit = convert2BeanLimit(obj)
                    errorProcess(groupId, userIds, code, msg, limit)

                }
                .setOnSuss { _, it ->
                    ToastUtil.showShort(it)
                    view?.renderAddSuss(groupId)
                })
    }

    /**
     * Error codes map to view callbacks the same way as errorOnGroupOp, with two differences: code
     * 600 has its own member-limit view, and there is no 417 recovery callback.
     */
    private fun errorProcess(groupId: Long,userIds: String, code: Int, msg: String, limit: BeanGroupLimit?) {
        if (code == 2333) {
            ToastUtil.showShort(msg)
            view?.renderAddSuss(groupId)
        }
        when (code) {
            250 ->
                view?.renderAddHav(msg)
            401
                -> view?.renderAddAuth(msg)
            600
            ->view?.renderMemberLimit(msg)
            GROUP_LIMIT -> {
                var hasSuccess = false
                var limitGroupId =0L

                if (limit != null && limit.joinIds != null){
                    if (limit.joinIds!!.size > 0) {
                        // Writes the members who joined into the local group.
                        IMGroupManager.getInstance().addGroupMemberById(
                            groupId,
                            limit.joinIds!!.joinToString(","), limit.joinTime
                        )
                        hasSuccess = true
                    }
                    // The groupId from the limit is passed to the view. It stays 0 when the
                    // payload could not be decoded, whereas errorOnGroupOp uses the groupId
                    // argument.
                    limitGroupId = limit.groupId
                }
                view?.renderAddLimit(limitGroupId, msg,hasSuccess)
            }
            else -> view?.renderAddFail(msg)

        }
    }

    /**
     * These are server result codes compared in the failure handlers: 400 when a group is created
     * and 407 for group-limit replies on create, copy and invite.
     */
    companion object {
        const val GROUP_LIMIT = 407
        const val GROUP_MEMBER_LIMIT = 408
        const val GROUP_MEMBER_LIMIT_ON_CREATE = 400
    }

}
