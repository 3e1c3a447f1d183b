/*
 * Turns each friend, black-list, friend-group, say-hello and user-setting call into a
 * BaseTaskWrapper holding a path and a parameter map, sends it through SocketClient.sendTask, and
 * returns a SocketDataBack to the caller. Every wrapper gets the inherited outTimer and this
 * object's cmdOP. On success the data goes to onSocketResult along with cmdOP, the wrapper's
 * requestMethod, the back object and the message. On failure the code and message go to
 * back.onFail with null as its third argument. The order is always: build the map, build the
 * wrapper, attach both callbacks, send, then return the back.
 */
package com.jallalia.lib.im.http

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.OnlineFriend
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.im.bean.BeanHello
import com.jallalia.lib.scoket.SocketClient

/**
 * A stateless singleton: each call builds its own map, wrapper and back, so calls share nothing
 * but cmdOP and outTimer.
 */
object FriendSocketApi : BaseSocketApi() {
    /**
     * Every request in this object sends this same value, and the same value goes to
     * onSocketResult; no method passes a different one.
     */
    override var cmdOP: Int = 252

    /**
     * 用户搜索
     */
    fun relationSearch(phone: String, region: String? = null): SocketDataBack<IMBeanFriend> {
        // Built fresh on each call, so parameters from one request never reach another.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        // A null region leaves the key out, since the map's values are non-null Any and cannot
        // hold null.
        if (region != null) {
            map["region"] = region
        }
        return SocketDataBack<IMBeanFriend>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/search", map, outTimer, cmdOP, true)
            // Both callbacks are attached before sendTask, so a reply that comes back straight
            // away still finds them. Data that fails to decode or parse goes to onFail as -1000.
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            // The back is returned only after sendTask, so its callbacks are normally set
            // afterwards. The fail lambda reads it.onFail when a failure arrives, not when the
            // lambda is attached. A callback set after the return is therefore used as long as it
            // is in place before the failure comes.
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 联系人列表
     */
    fun relationFriends(back: SocketDataBack<List<IMBeanFriend>> = SocketDataBack()): SocketDataBack<List<IMBeanFriend>> {
        // No parameters are sent, and the map is a fresh empty HashMap instead of coming from
        // getMap(). The reply is handled on a worker thread, so a caller off the main thread passes
        // back with its callbacks set: chained after the send, a quick reply could find none.
        val map = HashMap<String, Any>()
        // Uses the caller's back instead of a new one, so callbacks set on it before the call are
        // already present when the request goes out.
        return back.let {
            val taskWrapper =
                BaseTaskWrapper("/relation/friends", map, outTimer, cmdOP, false)
            // The wiring is identical to relationSearch; only the path, the empty map and the
            // false fifth argument differ.
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * Asks for the online state of the given user ids and expects a list of OnlineFriend.
     */
    fun relationOnlineFriends(
        userIds: List<Long>
    ): SocketDataBack<List<OnlineFriend>> {
        val map = HashMap<String, Any>()
        if (userIds.size > 100) {
            map["userIds"] = userIds.toLongArray()
        } else {
            map["userIds"] = longArrayOf()
        }
        return SocketDataBack<List<OnlineFriend>>().let {
            // Answered on the main thread: the callers (most on the main thread) chain their callbacks after the
            // send, and a reply handed to a worker thread could come before them and be dropped.
            val taskWrapper = BaseTaskWrapper(
                "/relation/online_friends",
                map,
                outTimer,
                cmdOP,
                true
            )
            // Success and failure are chained in one expression here, but the order is the same as
            // elsewhere: both are attached before sendTask.
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }.setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 查看联系人详情
     */
    fun relationInfo(
        userId: Long,
        groupId: Long? = null,
        back: SocketDataBack<IMBeanFriend> = SocketDataBack()
    ): SocketDataBack<IMBeanFriend> {
        // user_id is sent as a Long, while group_id is sent as its string form. For example,
        // groupId 42 goes out as "42". Every other method in this object sends group_id as a Long.
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        if (groupId != null) {
            map["group_id"] = groupId.toString()
        }
        // Like relationFriends, this takes an optional back, so a caller can set callbacks before
        // the send.
        return back.let {
            val taskWrapper =
                BaseTaskWrapper("/relation/info", map, outTimer, cmdOP, true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 目标用户信息
     */
    fun relationTargetUserInfo(
        userId: Long
    ): SocketDataBack<IMBeanFriend> {
        // The same shape as relationInfo, but with no group id and no caller-supplied back.
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        return SocketDataBack<IMBeanFriend>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/target_user_info", map, outTimer, cmdOP, true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 修改备注信息
     */
    fun relationRemark(
        userId: Long,
        remark: String,
        phone: String? = null,
        describe: String? = null,
        remarkIcon: String? = null
    ): SocketDataBack<Any> {
        // remark is always sent, even when empty. For the optional fields, null leaves the key
        // out, while an empty string sends the key with an empty value.
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        map["remark"] = remark
        if (phone != null) {
            map["phone"] = phone
        }
        if (describe != null) {
            map["describe"] = describe
        }
        if (remarkIcon != null) {
            map["remark_icon"] = remarkIcon
        }
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/remark", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 删除联系人
     */
    fun relationDel(
        id: Long
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        // The parameter is named id but goes out under the key user_id.
        map["user_id"] = id
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/del", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * Sends only user_id. It differs from relationRemoveBlack only in the path.
     */
    fun relationAddBlack(userId: Long): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/add_black", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    fun relationRemoveBlack(userId: Long): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/remove_black", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * No parameters; the empty map means the request carries no keys from this method.
     */
    fun relationBlackList(): SocketDataBack<List<IMBeanFriend>> {
        val map = HashMap<String, Any>()
        return SocketDataBack<List<IMBeanFriend>>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/black_list", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    fun starFriend(
        star: Boolean,
        userId: Long
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        // The Boolean goes through the toInt extension before it goes into the map, so the payload
        // holds the converted value, not a Boolean.
        map["star"] = star.toInt()
        map["user_id"] = userId
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/star", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 打招呼列表
     */
    fun sayHello(): SocketDataBack<List<BeanHello>> {
        // From here on, most methods start from getMap() instead of an empty HashMap. Those
        // requests carry whatever entries getMap() supplies as well as the keys set here. The
        // requests built from a plain HashMap, such as getDeleteFriend, carry only their own keys.
        val map = getMap()
        return SocketDataBack<List<BeanHello>>().let {
            val taskWrapper =
                BaseTaskWrapper("/index/say_hello", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 点击打招呼
     */
    fun sayHelloClick(
        id: Long
    ): SocketDataBack<List<BeanHello>> {
        val map = getMap()
        // The key here is id, not user_id. The expected reply type is the same list of BeanHello
        // as sayHello.
        map["id"] = id
        return SocketDataBack<List<BeanHello>>().let {
            val taskWrapper =
                BaseTaskWrapper("/index/say_hello_click", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 获取已删好友列表
     */
    fun getDeleteFriend(): SocketDataBack<List<IMBeanFriend>> {
        // The path is under /user rather than /relation, and the map is a plain HashMap with no
        // keys.
        val map = HashMap<String, Any>()
        return SocketDataBack<List<IMBeanFriend>>().let {
            val taskWrapper =
                BaseTaskWrapper("/user/deleted_friend", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 获取用户气泡
     */
    fun getUserBubble(userId: Long): SocketDataBack<Int> {
        val map = getMap()
        // The only parameter is user_id; the existing comment covers the Int reply.
        map["user_id"] = userId
        return SocketDataBack<Int>().let {
            val taskWrapper =
                BaseTaskWrapper("/user/get_user_bubble", map, outTimer, cmdOP, isMain = true)
            // The reply is parsed as a single Int; a body that is not a number goes to onFail.
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 设置截屏者惩罚
     */
    fun updateScreenshotPunish(userId: Long, state: Int): SocketDataBack<Any> {
        val map = getMap()
        map["user_id"] = userId
        // The parameter named state goes out under the key status, unchanged and with no range
        // check.
        map["status"] = state
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/user/set_punishment", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 改变好友分组成员
     */
    fun changeFriendGroupMember(groupId: Long, userId: List<Long>, delete: Boolean): SocketDataBack<Any> {
        val map = getMap()
        map["group_id"] = groupId
        // user_ids is sent as the List<Long> itself, not as a LongArray as in
        // relationOnlineFriends.
        map["user_ids"] = userId
        // One path serves both directions of the change; which one is decided only by this
        // converted delete flag.
        map["delete"] = delete.toInt()
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/change_friend_group_member",
                                     map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 获取好友分组成员
     */
    fun friendGroupMember(groupId: Long): SocketDataBack<List<Long>> {
        val map = getMap()
        map["group_id"] = groupId
        // The reply type is a plain list of Long, not a list of friend beans.
        return SocketDataBack<List<Long>>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/friend_group_member",
                                            map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 变更好友分组
     */
    fun createOrDeleteFriendGroup(groupId: Long?, groupName: String?, userId: List<Long>?): SocketDataBack<Any> {
        val map = getMap()
        // Each of the three inputs is optional; a null input leaves its key out of the request.
        if (groupId != null) {
            map["group_id"] = groupId
        }
        if (groupName != null) {
            map["group_name"] = groupName
        }
        if (userId != null) {
            map["user_ids"] = userId
        }
        // The delete flag comes only from whether groupId is given, whatever the name or ids. For
        // example, (null, "Work", [1, 2]) sends group_name, user_ids and delete from false. (7,
        // null, null) sends group_id 7 and delete from true. All nulls send delete from false and
        // nothing else.
        map["delete"] = (groupId != null).toInt()
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/change_friend_group",
                                     map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 修改好友分组名称
     */
    fun updateGroupName(friendGroupId: Long, groupName: String): SocketDataBack<Any> {
        val map = getMap()
        // The parameter friendGroupId goes out under the key group_id, the same key the other
        // group methods use.
        map["group_id"] = friendGroupId
        map["group_name"] = groupName
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/update_group_name",
                                     map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 获取好友分组添加列表
     */
    fun getFriendGroupList(): SocketDataBack<List<BeanFriendGroup>> {
        val map = getMap()
        // No keys are added beyond what getMap() supplies.
        return SocketDataBack<List<BeanFriendGroup>>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/friend_group_list", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 获取好友被添加到的分组列表
     */
    fun getUserInFriendGroups(friendId: Long): SocketDataBack<List<BeanFriendGroup>> {
        val map = getMap()
        // The parameter friendId goes out under the key user_id.
        map["user_id"] = friendId
        return SocketDataBack<List<BeanFriendGroup>>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/user_in_group", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }

    /**
     * 把好友添加到某些组
     */
    fun addUserToGroups(fiendGroupIds: List<Long>, userId: Long): SocketDataBack<Any> {
        val map = getMap()
        // One user goes into many groups here, the reverse of changeFriendGroupMember, which takes
        // one group and many users. The list is sent as is under group_ids.
        map["group_ids"] = fiendGroupIds
        map["user_id"] = userId
        return SocketDataBack<Any>().let {
            val taskWrapper =
                BaseTaskWrapper("/relation/add_user_to_groups", map, outTimer, cmdOP, isMain = true)
            taskWrapper.setOnSuss { data, msg ->
                onSocketResult(data, cmdOP, taskWrapper.requestMethod, it, msg)
            }
                .setOnFail { code, msg, _ -> it.onFail?.invoke(code, msg, null) }
            SocketClient.sendTask(taskWrapper)
            return@let it
        }
    }
}
