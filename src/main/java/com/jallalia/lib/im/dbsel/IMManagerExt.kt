/*
 * Acts as one shared entry point to the IM layer's local data. It lazily builds and keeps one
 * instance of each per-feature helper (friends, messages, conversations, groups, greetings,
 * customer service, mail and others), and it exposes friend, often-phrase and transaction calls
 * backed by its own database managers. The lookups for burn mode, timer clearing, screening and
 * message interval read the helper fields directly, so they return their defaults until the
 * matching getter has created that helper. createFriends syncs a supplied friend list into the
 * database, and delDBMsgWithTrue prunes old messages and media cache files by age.
 */
package com.jallalia.lib.im.dbsel

import android.content.Context

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanOften
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.db.mgr.FriendsDBManager
import com.jallalia.lib.db.mgr.OftenDBManager
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.utils.groupcache.GroupTimerClearMgr
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

import java.io.File

class IMManagerExt {

    companion object {
        /**
         * The singleton is built on first access and then reused; getInstance gives Java callers a
         * static-style call to the same object.
         */
        @get:JvmName("instance")
        val instance by lazy { IMManagerExt() }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Each IMManagerExt owns its own friend and often-phrase database managers, and the friend,
     * transaction and often-phrase methods below delegate to them.
     */
    private val friendsDBManager = FriendsDBManager()
    private val oftenDBManager = OftenDBManager()

    private var mContext: Context? = null

    /**
     * Only the conversation helper is dropped, so the next conversationManager access builds a
     * fresh one; every other cached helper is kept as it is.
     */
    fun clearMessageManager() {
        imConversationMExt = null
    }

    /**
     * All three transaction calls go to the friends database manager only; the often-phrase
     * manager takes no part in them.
     */
    fun beginTransaction() {
        friendsDBManager.beginTransaction()
    }

    fun setTransactionSuccessful() {
        friendsDBManager.setTransactionSuccessful()
    }


    fun endTransaction() {
        friendsDBManager.endTransaction()
    }


    /**
     * 获取所有的好友信息
     * @return MutableList<IMBeanFriend>
     */
    @get:JvmName("friends")
    val friends get() = getFriends()

    fun getFriends(): MutableList<IMBeanFriend> {
        return friendsDBManager.friends as MutableList<IMBeanFriend>
    }

    private var imFriendsMExt: IMFriendsMExt? = null

    /**
     * 获取好友 动态
     * @return IMFriendsMExt
     */
    val friendsManager: IMFriendsMExt
        get() {
            // This check-then-create has no locking, so it is the same pattern used by each lazy
            // helper getter in this class. Once created, the helper is kept until something sets
            // the field back to null.
            if (imFriendsMExt == null) {
                imFriendsMExt = IMFriendsMExt()
            }
            return imFriendsMExt!!
        }
    @JvmName("obtainFriendsManager") fun getFriendsManager() = friendsManager

    private var imMessageExt: IMMessageExt? = null

    /**
     * 获取消息 动态
     * @return IMMessageExt
     */
    val messageManager: IMMessageExt
        get() {
            if (imMessageExt == null) {
                imMessageExt = IMMessageExt()
            }
            return imMessageExt!!
        }
    @JvmName("obtainMessageManager") fun getMessageManager() = messageManager

    private var importantMessageExt: ImportantMessageExt? = null

    val importantManager: ImportantMessageExt
        get() {
            if (importantMessageExt == null) {
                importantMessageExt = ImportantMessageExt()
            }
            return importantMessageExt!!
        }

    private var mAtMessageExt: IMAtMessageExt? = null

    val imAtMessageExt: IMAtMessageExt
        get() {
            if (mAtMessageExt == null) {
                mAtMessageExt = IMAtMessageExt()
            }
            return mAtMessageExt!!
        }

    private var iMailExt: IMailExt? = null

    val mailMsgExt: IMailExt
        get() {
            if (iMailExt == null) {
                iMailExt = IMailExt()
            }
            return iMailExt!!
        }

    private var imConversationMExt: IMConversationMExt? = null

    /**
     * 获取会话 动态
     * @return IMConversationMExt
     */
    val conversationManager: IMConversationMExt
        get() {
            if (imConversationMExt == null) {
                imConversationMExt = IMConversationMExt()
            }
            return imConversationMExt!!
        }
    @JvmName("obtainConversationManager") fun getConversationManager() = conversationManager

    private var imGroupMExt: IMGroupMExt? = null

    /**
     * 获取群聊 动态
     * @return IMGroupMExt
     */
    val groupManager: IMGroupMExt
        get() {
            if (imGroupMExt == null) {
                imGroupMExt = IMGroupMExt()
            }
            return imGroupMExt!!
        }

    private var imLaterProExt: IMLaterProExt? = null

    /**
     * 延后消息 动态
     * @return IMLaterProExt
     */
    val laterProManager: IMLaterProExt
        get() {
            if (imLaterProExt == null) {
                imLaterProExt = IMLaterProExt()
            }
            return imLaterProExt!!
        }

    private var imGreetExt: IMGreetExt? = null

    /**
     * 获取打招呼消息 动态
     * @return IMGreetExt
     */
    val greetMsgManager: IMGreetExt
        get() {
            if (imGreetExt == null) {
                imGreetExt = IMGreetExt()
            }
            return imGreetExt!!
        }
    @JvmName("obtainGreetMsgManager") fun getGreetMsgManager() = greetMsgManager

    private var imCustomerSevExt: IMCustomerSevExt? = null

    /**
     * 获取客服 动态
     * @return IMCustomerSevExt
     */
    val customerSevManager: IMCustomerSevExt
        get() {
            if (imCustomerSevExt == null) {
                imCustomerSevExt = IMCustomerSevExt()
            }
            return imCustomerSevExt!!
        }
    @JvmName("obtainCustomerSevManager") fun getCustomerSevManager() = customerSevManager

    /**
     * Makes the stored friends match datas, matching entries by friendId. Example: stored ids
     * {1,2} and incoming ids {2,3} give an update of 2, an insert of 3 and a delete of 1. A null
     * list reports an empty list and leaves the database untouched.
     */
    fun createFriends(datas: MutableList<IMBeanFriend>?, callBack: IMDataCallBack<MutableList<IMBeanFriend>>?) {
        if (datas == null) {
            callBack?.onSuccess(ArrayList<IMBeanFriend>())
            return
        }
        // The callback gets its own copy: matched entries are removed from datas by the sync below,
        // so the full list is kept here and reported once the sync has finished.
        val result = ArrayList(datas)
        val oldFriends = getFriends()
        val oldList: MutableList<IMBeanFriend> = ArrayList()
        val delList: MutableList<Long> = ArrayList()
        // For each stored friend the inner loop looks for the first incoming entry with the same
        // friendId. The break right after the removal stops the loop before it can continue over
        // the list it has just changed.
        for (oldFriend in oldFriends) {
            var flag = false
            for (newItem in datas) {
                if (oldFriend.friendId == newItem.friendId) {
                    flag = true
                    // 更新
                    oldList.add(newItem)
                    datas.remove(newItem)
                    break
                }
            }
            // A stored friend with no incoming match is queued for deletion by id.
            if (!flag) {
                delList.add(oldFriend.friendId)
            }
        }
        if (oldList.isNotEmpty()) {
            friendsDBManager.updateFriendList(oldList)
        }
        // By this point datas holds only entries that had no stored match, so these are created as
        // new rows.
        if (datas.isNotEmpty()) {
            friendsDBManager.createFriendList(datas)
        }
        if (delList.isNotEmpty()) {
            friendsDBManager.delFriendList(delList)
        }
        callBack?.onSuccess(result)
    }

    /**
     * 获取常用语
     * @return List<IMBeanOften>
     */
    @get:JvmName("oftenList")
    val oftenList get() = getOftenList()

    fun getOftenList(): List<IMBeanOften> {
        return oftenDBManager.oftenList
    }

    /**
     * 根据 id 删除常用语
     * @param dbId Long
     */
    fun delOftenById(dbId: Long) {
        oftenDBManager.delOftenById(dbId)
    }

    /**
     * 添加常用语
     * @param often String
     * @return Long
     */
    fun addOften(often: String): Long {
        return oftenDBManager.addOften(often)
    }

    /**
     * 清除未读数量
     * @param id Long
     * @param type IMConversationType
     */
    fun clearUnReadNum(id: Long, type: IMConversationType) {
        // Customer-service chats mark their messages read without using the id; every other type
        // marks read by id and type. In both cases the conversation's unread count is then
        // cleared.
        if (type == IMConversationType.CustomerSev) {
            imCustomerSevExt?.updateMsgRead()
        } else {
            imMessageExt?.updateMsgRead(id, type)
        }
        imConversationMExt?.clearUnReadNum(id, type)
    }

    /**
     * 获取焚毁模式
     * @param chatId Long?
     * @param type IMConversationType?
     * @return Int
     */
    fun getChatDestroy(chatId: Long?, type: IMConversationType?): Int {
        // A null id or type gives 0. Single chats look up the friend, and every other type, not
        // just groups, looks up the group.
        if (chatId != null && type != null) {
            if (type == IMConversationType.Single) {
                val config = AroProviderUtils.getInstance().imCache
                // When no imCache config is available the burn-mode switch counts as on. When the
                // switch is off the result is 0 whatever the stored value.
                val getSingleDestroy = config?.getSingleDestroyOpen() ?: true
                val f = if (getSingleDestroy) {
                    // This reads the friend through imFriendsMExt without creating it, so the
                    // result is 0 until friendsManager has been accessed at least once.
                    imFriendsMExt?.getFriend(chatId)
                } else {
                    null
                }
                val result = f?.destroy ?: 0
                // The log line also prints the destroy value read straight from the friends
                // database manager, next to the value returned.
                Mloger.d("[getChatDestroy][singleDestroyOpen]$getSingleDestroy [result]$result ${friendsDBManager.getFriend(chatId)?.destroy}")
                return result
            } else {
                val config = AroProviderUtils.getInstance().imCache
                val getGroupDestroy = config?.getGroupDestroyOpen() ?: true
                val f = if (getGroupDestroy) {
                    imGroupMExt?.getGroupDBById(chatId)
                } else {
                    null
                }
                val result = f?.destroy ?: 0
                Mloger.d("------------------------------------------------------$getGroupDestroy" +
                        "              $result")
                return result
            }
        }
        return 0
    }

    /**
     * 获取群聊发言间隔
     * @param chatId Long?
     * @param type IMConversationType?
     * @return Int
     */
    fun getGroupMessageInterval(chatId: Long?, type: IMConversationType?): Int {
        // The type is checked only for null and is not used to pick a lookup, so any non-null type
        // reads the group record. A missing group helper or record gives 0.
        if (chatId == null || type == null) {
            return 0
        }
        val getGroup = imGroupMExt?.getGroupDBById(chatId)
            ?: return 0
        return getGroup.messageInterval
    }

    /**
     * 获取会话定时清理设置
     * @param chatId Long?
     * @param type IMConversationType?
     * @return Pair<Int, Int>
     */
    fun getChatTimerClear(chatId: Long?, type: IMConversationType?): Pair<Int, Int> {
        // Returns a (switch, time) pair, with (0, 0) for missing input or a missing record.
        if (chatId == null || type == null) {
            return Pair(0, 0)
        }
        if (type == IMConversationType.Single) {
            val getFriend = imFriendsMExt?.getFriend(chatId)
            return if (getFriend == null) {
                Pair(0, 0)
            } else {
                // Friend values pass through unchanged, while the group branch below converts
                // timerTime through GroupTimerClearMgr.getTimeClearLong and defaults a null
                // timer_clear to 0.
                Pair(getFriend.clearSwitch, getFriend.clearTime)
            }
        } else {
            val getGroup = imGroupMExt?.getGroupDBById(chatId)
            LogUtil.e("=============${getGroup?.timer_clear}---------------${getGroup?.timerTime}")
            return if (getGroup == null) {
                Pair(0, 0)
            } else {
                Pair(getGroup.timer_clear ?: 0, GroupTimerClearMgr.getTimeClearLong(getGroup.timerTime))
            }
        }
    }

    /**
     * 会话是否屏蔽
     * @param chatId Long?
     * @param type IMConversationType?
     * @return Boolean
     */
    fun isChatScreen(chatId: Long?, type: IMConversationType?): Boolean {
        if (chatId == null || type == null) {
            return false
        }
        // Single chats read the friend's screen flag and all other types read the group's. The
        // nullable value goes through the toBoolean extension.
        if (type == IMConversationType.Single) {
            return (imFriendsMExt?.getFriend(chatId)?.screen).toBoolean()
        } else {
            return (imGroupMExt?.getGroupDBById(chatId)?.screen).toBoolean()
        }
    }

    /**
     * 清除指定会话的消息和会话最后一条消息
     * @param chatId Long
     * @param type IMConversationType
     */
    fun clearMsgCacheByChatId(chatId: Long, type: IMConversationType) {
        // Both steps are skipped silently if the message or conversation helper has not been
        // created yet.
        imMessageExt?.delMsgByContactId(chatId, type)
        imConversationMExt?.clearLastMsgByChatId(chatId, type)
    }

    /**
     * 删除过期的本地消息和缓存文件
     */
    fun delDBMsgWithTrue() {
        // The whole cleanup runs as a block passed to mLaunch with mDefault.
        mLaunch(mDefault) {
            // The message cutoff is 8 days before the current server time, that is server millis
            // minus 8 × 86,400,000 = 691,200,000 ms. The message deletion sits outside the try, so
            // only the file work below is guarded by the catch.
            val time = TimeUtils.getServerMillis() - (86400000 * 8)
            imMessageExt?.delMsgByTimeWithTrue(time)

            try {
                val files: List<File> = FileUtils.listFilesInDir(SDCacheHelper.getInstance().path, true)
                // A file is handled only when its direct parent is one of the four media folders,
                // so anything in a deeper subfolder is left alone. Empty files are deleted
                // whatever their age.
                for (file in files) {
                    if (file.parent == SDCacheHelper.getInstance().voicePath && file.isFile) { // 语音
                        if (file.length() == 0L) {
                            file.delete()
                        } else {
                            // Age compares server time with the file's local lastModified. Voice,
                            // video and image files go after 7 days, snapshots after 3 days, and
                            // cached images after 2 days.
                            if (TimeUtils.getServerMillis() - file.lastModified() > 86400000 * 7) {
                                file.delete()
                            }
                        }
                    } else if (file.parent == SDCacheHelper.getInstance().videoPath && file.isFile) { // 视频
                        if (file.length() == 0L) {
                            file.delete()
                        } else {
                            if (TimeUtils.getServerMillis() - file.lastModified() > 86400000 * 7) {
                                file.delete()
                            }
                        }
                    } else if (file.parent == SDCacheHelper.getInstance().snapshotPath && file.isFile) { // 快照
                        if (file.length() == 0L) {
                            file.delete()
                        } else {
                            if (TimeUtils.getServerMillis() - file.lastModified() > 86400000 * 3) {
                                file.delete()
                            }
                        }
                    } else if (file.parent == SDCacheHelper.getInstance().imagePath && file.isFile) { // 图片
                        if (file.length() == 0L) {
                            file.delete()
                        } else {
                            if (TimeUtils.getServerMillis() - file.lastModified() > 86400000 * 7) {
                                file.delete()
                            }
                        }
                    }
                }
                // 缓存图片：空文件或修改时间超过两天的删除
                val cachefile: List<File> = FileUtils.listFilesInDir(
                    SDCacheHelper.getInstance().saveCacheImagePath, true)
                // The same rule applies here: only files directly inside saveCacheImagePath are
                // checked, and empty ones are removed at once.
                for (file in cachefile) {
                    if (file.parent == SDCacheHelper.getInstance().saveCacheImagePath && file.isFile) {
                        if (file.length() == 0L) {
                            file.delete()
                        } else {
                            if (TimeUtils.getServerMillis() - file.lastModified() > 86400000 * 2) {
                                file.delete()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception stops the rest of the file pass and is only printed; files already
                // deleted stay deleted.
                e.printStackTrace()
            }
        }
    }
}
