/*
 * Keeps an in-memory list of friends' online status and refreshes it from FriendSocketApi. The two
 * bulk fetch overloads share lastUpdateTime as a throttle: a call within one minute of the last
 * successful fetch returns early without calling the callback. A successful bulk fetch replaces
 * the whole list, posts EventUserOnlineRefresh(0), then calls back. The single-id overload skips
 * the throttle, merges its result into the existing list and posts the id instead. The Long
 * extension turns a timestamp into a localized "online ago" string, measured against server time.
 */
package com.jallalia.lib.im

import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.OnlineFriend
import com.jallalia.im.basic.event.EventUserOnlineRefresh
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * 好友在线状态管理
 */
object UserOnlineManager {
    /**
     * A copy-on-write list lets readers iterate the list returned by onlineFriends while a fetch
     * clears or appends to it.
     */
    private val mOnlineFriends = CopyOnWriteArrayList<OnlineFriend>()

    /**
     * Starts at 0, so the first bulk fetch always passes the throttle. It is set only on success,
     * so a failed fetch can be retried at once.
     */
    private var lastUpdateTime = 0L

    /**
     * One minute, in milliseconds (60,000).
     */
    private val distanceTime: Long = 1 * 60 * 1000

    /**
     * Returns the shared list itself, so callers see later updates as they happen.
     */
    val onlineFriends: CopyOnWriteArrayList<OnlineFriend>
        get() = mOnlineFriends

    /**
     * 初始化好友状态信息
     */
    private fun updateOnlineFriends(onlineFriends: List<OnlineFriend>?) {
        mOnlineFriends.clear()
        // A null response leaves the list empty.
        onlineFriends?.apply { mOnlineFriends.addAll(this) }
    }

    fun fetchOnlineFriends(userIds: List<Long>, callBack: IMDataCallBack<List<OnlineFriend>>?) {
        // For example, a call 30,000 ms after the last success returns here.
        if ((System.currentTimeMillis() - lastUpdateTime) < distanceTime) {
            return
        }
        FriendSocketApi.relationOnlineFriends(userIds)
            .setOnSuss {  onlineFriends: List<OnlineFriend>?, _: String ->
                lastUpdateTime = System.currentTimeMillis()
                UserOnlineManager.updateOnlineFriends(onlineFriends)
                EventBusUtils.post(EventUserOnlineRefresh(0))
                callBack?.onSuccess(onlineFriends ?: arrayListOf())
            }
            .setOnFail { code: Int, msg: String, _: JsonElement? ->
                callBack?.onError(code, msg)
            }
    }

    fun fetchOnlineFriends(callBack: IMDataCallBack<List<OnlineFriend>>?) {
        val now = System.currentTimeMillis()
        Mloger.d("更新在线用户 currentTimeMillis$now lastUpdateTime:$lastUpdateTime 差值:${now - lastUpdateTime}}")
        if ((now - lastUpdateTime) < distanceTime) {
            return
        }
        // Asks for the status of every friend that IMFriendsManager currently holds.
        val userIds = IMFriendsManager.getInstance().friendsList.map { it.friendId }
        FriendSocketApi.relationOnlineFriends(userIds)
            .setOnSuss { onlineFriends: List<OnlineFriend>?, _: String ->
                lastUpdateTime = System.currentTimeMillis()
                updateOnlineFriends(onlineFriends)
                 EventBusUtils.post(EventUserOnlineRefresh(0))
                callBack?.onSuccess(onlineFriends ?: arrayListOf())
            }
            .setOnFail { code: Int, msg: String, _: JsonElement? ->
                callBack?.onError(code, msg)
            }
    }

    /**
     * 主动拉取一条好友状态信息
     */
    fun fetchOnlineFriends(id: Long, callBack: IMDataCallBack<List<OnlineFriend>>?) {
        FriendSocketApi.relationOnlineFriends(listOf(id))
            .setOnSuss { socketFriends, _ ->
                if (socketFriends.isNullOrEmpty()) return@setOnSuss
                socketFriends.forEach { friend ->
                    val userOnlineFriend =
                        mOnlineFriends.firstOrNull { it.userId == friend.userId }
                    // An existing entry is updated in place, so references other code holds stay
                    // current. Unknown users are appended.
                    userOnlineFriend?.let {
                        it.isOnline = friend.isOnline
                        it.lastUseTime = friend.lastUseTime
                    } ?: mOnlineFriends.add(friend)
                }
                EventBusUtils.post(EventUserOnlineRefresh(id))
                callBack?.onSuccess(socketFriends)
            }
            .setOnFail { code: Int, msg: String, _: JsonElement? ->
              callBack?.onError(code, msg)
            }
    }

    fun Long.OnlineTimeFormat(): String {
        val time = TimeUtils.getServerMillis() - this
        // A timestamp ahead of server time yields an empty string.
        if (time < 0) return ""
        return when {
            time < TimeUnit.MINUTES.toMillis(1) -> {
                //一分钟以内
                StringUtils.getString(R.string.im_minute_before_online, 1)
            }
            time < TimeUnit.HOURS.toMillis(1) -> {
                //一小时以内 取整分钟
                val minutes = time/TimeUnit.MINUTES.toMillis(1)
                StringUtils.getString(R.string.im_minute_before_online, minutes)
            }
            time < TimeUnit.DAYS.toMillis(1) -> {
                //一天以内 取整小时和分钟
                val hours = time/TimeUnit.HOURS.toMillis(1)
                // For example, 90 minutes gives hours = 1 and minutes = 30.
                val minutes =(time % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1)
                StringUtils.getString(R.string.im_hour_minute_before_online,hours, minutes)
            }
            time < TimeUnit.DAYS.toMillis(30) -> {
                //一月以内 取整日 时 分
                val days = time/TimeUnit.DAYS.toMillis(1)
                val hours =(time % TimeUnit.DAYS.toMillis(1)) / TimeUnit.HOURS.toMillis(1)
                // For example, 2 days, 3 hours and 5 minutes gives days 2, hours 3, minutes 5.
                val minutes =(time % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1)
                StringUtils.getString(R.string.im_day_hour_minute_before_online,days, hours, minutes)
            }
            time < TimeUnit.DAYS.toMillis(365) -> {
                //一年内 取整月
                val day = time/TimeUnit.DAYS.toMillis(30)
                StringUtils.getString(R.string.im_month_before_online, day)
            }
            else -> {
                //一年以上 取整年
                val year = time/TimeUnit.DAYS.toMillis(365)
                StringUtils.getString(R.string.im_year_before_online,year)
            }
        }
    }
}
