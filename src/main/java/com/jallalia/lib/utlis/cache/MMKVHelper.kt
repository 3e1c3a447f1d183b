/*
 * Stores small per-group and per-feature values through MMKVUtils, using the first argument as the
 * store name and the second as the key inside it. Super-group entries are keyed by a prefix plus
 * the group ID, and their "remove" methods write the default value back instead of deleting the
 * entry. Chat backgrounds, tagged-friend tips and the secret-friend guide flag are plain strings
 * or booleans, read back with an empty or false default. The tagged-friend tips have their own
 * store, so they can all be wiped at once.
 */
package com.jallalia.lib.utlis.cache

import com.jallalia.lib.utlis.MMKVUtils
import com.tencent.mars.xlog.Mloger

object MMKVHelper {
    /**
     * 本地记录的超级群续费时间是否与给定值一致
     */
    fun isSuperGroupRenew(groupId: Long, superExpired: Long): Boolean {
        val key = "renew$groupId"
        val mySuperExpired = MMKVUtils.getLong("super_group_expired", key, 0L)
        Mloger.d("-----------------isSuperGroupRenew------$key------($mySuperExpired)")
        // This is an exact comparison against the stored value, which is 0 when nothing was saved,
        // so passing superExpired = 0 for an unrecorded group also returns true.
        return superExpired == mySuperExpired
    }

    fun setSuperGroupRenew(groupId: Long, superExpired: Long) {
        val key = "renew$groupId"
        MMKVUtils.put("super_group_expired", key, superExpired)
    }

    fun removeSuperGroupRenew(groupId: Long) {
        val key = "renew$groupId"
        MMKVUtils.put("super_group_expired", key, 0)
    }

    /**
     * 获取超级群是否已标记过期
     */
    fun isSuperGroupExpired(groupId: Long): Boolean {
        val key = "expired$groupId"
        return MMKVUtils.getBool("super_group_time", key, false)
    }

    fun setSuperGroupExpired(groupId: Long) {
        val key = "expired$groupId"
        MMKVUtils.put("super_group_time", key, true)
    }

    fun removeSuperGroupExpired(groupId: Long) {
        val key = "expired$groupId"
        // Writing false rather than deleting makes the group read exactly like one that was never
        // marked.
        MMKVUtils.put("super_group_time", key, false)
    }

    /**
     * 设置聊天背景-私聊
     */
    fun putSingleChatBg(chatBgs: String) {
        MMKVUtils.put("chat_bg", "single_chat", chatBgs)
    }

    /**
     * 获取聊天背景
     */
    fun getSingleChatBg(): String {
        return MMKVUtils.getString("chat_bg", "single_chat", "")
    }

    /**
     * 设置聊天背景-群聊
     */
    fun putGroupChatBg(chatBgs: String) {
        MMKVUtils.put("chat_bg", "group_chat", chatBgs)
    }

    /**
     * 获取聊天背景
     */
    fun getGroupChatBg(): String {
        return MMKVUtils.getString("chat_bg", "group_chat", "")
    }

    /**
     * 记录标签好友提示操作
     */
    fun putTaggedFriendTips(signType: Int, tips: String) {
        // The getter builds the same key, so for example signType 3 reads and writes under "t_3".
        val k = "t_" + signType
        MMKVUtils.put("tagged_friend_tip", k, tips)
    }

    /**
     * 获取标签好友的操作记录
     */
    fun getTaggedFriendTips(signType: Int): String {
        val k = "t_" + signType
        return MMKVUtils.getString("tagged_friend_tip", k, "")
    }


    /**
     * 记录秘密好友引导操作(进入聊天窗口后是否要弹出设置密码提示)
     */
    fun putSecretFriendPwdTips(b: Boolean) {
        MMKVUtils.put("guide_secret_friend", "set_pwd", b)
    }

    /**
     * 获取秘密好友引导操作
     */
    fun getSecretFriendPwdTips(): Boolean {
        return MMKVUtils.getBool("guide_secret_friend", "set_pwd", false)
    }


    /**
     * 清理所有的标签好友提示记录文件
     */
    fun clearTaggedFriendTips() {
        // Every signType's record lives in this one store, so a single clearAll drops them all.
        MMKVUtils.clearAll("tagged_friend_tip")
    }


}
