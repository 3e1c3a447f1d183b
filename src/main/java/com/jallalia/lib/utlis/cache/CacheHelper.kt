/*
 * Caches per-user and shared app data on internal storage, mostly through ACache stores rooted at
 * directories, with one value kept in MMKV. Per-user stores live under IMMsg/<MD5 of the user id>,
 * shared lists live in IMMsg/pub, and merge messages and adverts live in folders under the
 * context's filesDir. Methods that go through getPath() build the user directory on first use.
 * Methods that read mPath directly need init or getPath to have run first. Large text is
 * Gzip-compressed before it is stored, and many reads catch exceptions and return null, an empty
 * value or a default instead.
 */
package com.jallalia.lib.utlis.cache

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.PathUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.MessageSet
import com.jallalia.lib.bean.NoticeSet
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ACache
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.io.File
import java.io.Serializable

/**
 * Used as a process-wide singleton reached through instance or getInstance(); it holds only path
 * strings, and all data is read from and written to disk on each call.
 */
class CacheHelper {
    companion object {
        @JvmStatic
        fun getInstance() = instance
        /**
         * Kotlin's lazy delegate creates the single CacheHelper on first access, synchronised by
         * default, so getInstance() and instance return the same object.
         */
        @get:JvmName("instance")
        val instance: CacheHelper by lazy { CacheHelper() }
    }

    /**
     * These are either directory names for ACache stores under the user path (CACHE_DEFAULT,
     * CHCHE_ALREAD, CACHE_TIME, CACHE_NEWS) or keys inside the CACHE_DEFAULT store
     * (CACHE_CLICK_YUN, CACHE_OFFLINE_LAST_TIME, CACHE_OFFLINE_GROUP_IDS, CACHE_COUNTRY_LIST,
     * CACHE_KEY_WORD, and others).
     */
    val CACHE_DEFAULT = "cache_def"
    val CHCHE_ALREAD = "alread"
    val CHCHE_NOTICE = "Notice"
    val CACHE_OFTEN = "often"
    val CACHE_VOICE = "voice"
    val CACHE_OFFLINE_GROUP_IDS = "groupIds"
    val CACHE_OFFLINE_LAST_TIME = "last_time"
    val CACHE_LOOK_PWD = "look_pwd"
    val CACHE_LOOK_BIND_WX = "look_bind_wx"
    val CACHE_LOOK_YUN = "look_yun"
    val CACHE_CLICK_YUN = "click_yun"
    val CACHE_CLICK_MORE = "click_more"
    val CACHE_SECOND_IN_CHAT = "second_in_chat"//进入聊天第二次
    val CACHE_TIME = "time"
    val CACHE_NEWS = "news"

    /**
     * Directory names for separate per-user stores; the two moment list names are used as keys in
     * the shared pub store instead.
     */
    val CACHE_CONTACT = "ct_2132"//通讯录缓存
    val CACHE_NOACTIVE = "no_active"//非激活状态缓存
    val CACHE_OFFLINE = "offline"//离线未处理完
    val CACHE_GROUP_NOTICE = "g_notice"
    val CACHE_CONVERSATION_AD = "cvs_ad"
    val CACHE_GROUP_TIMER_CLEAR = "g_group_timer_clear"
    val CACHE_COUNTRY_LIST = "login_country_list"//国家列表
    val CACHE_KEY_WORD = "key_word"//系统配置关键字
    val CACHE_COLLECT = "collect_2135"
    val CACHE_EMOJI = "emoji_200427"
    val CACHE_MOMENT_SEN_ONE_LIST = "sens_moment_one"
    val CACHE_MOMENT_SEN_SECOND_LIST = "sens_moment_second"

    /**
     * An empty string means "not yet initialised"; getPath() and getNoticeSet() test for that, and
     * clearPath() puts it back.
     */
    private var mPath = ""
    @get:JvmName("path") val path: String get() = getPath()
    /**
     * Built once by getPubPath() and never reset by clearPath(), so the public store stays the
     * same when the user changes.
     */
    private var pathPub = ""
    fun init(userId: Long) {
        // The directory name is the MD5 string of the id's decimal text, so user 42 maps to
        // IMMsg/<MD5 of "42">. The directory is created before any store inside it is opened.
        mPath = PathUtils.getInternalAppDataPath() + "/IMMsg/" + EncryptUtils.encryptMD5ToString(userId.toString())
        FileUtils.createOrExistsDir(mPath)
    }

    fun getDefPath(): String {
        return PathUtils.getInternalAppDataPath() + "/IMMsg"
    }

    /**
     * Initialises lazily from the current user id. The !! throws when no user id is set. Methods
     * that read this.mPath directly skip this step, so they need init or getPath to have run first.
     */
    fun getPath(): String {
        if (TextUtils.isEmpty(mPath)) {
            val userId = UserInfoUtils.instance.userId
            init(userId!!)
        }
        return mPath
    }

    /**
     * Rebuilds the same per-user directory from the current user id on every call without reading
     * or writing mPath. It can therefore differ from mPath if the user changed and init was not
     * called again.
     */
    fun getDbPath(): String {
        val userId = UserInfoUtils.instance.userId
        val path = PathUtils.getInternalAppDataPath() + "/IMMsg/" + EncryptUtils.encryptMD5ToString(userId.toString())
        FileUtils.createOrExistsDir(path)
        return path
    }

    fun getPubPath(): String {
        if (TextUtils.isEmpty(pathPub)) {
            pathPub = PathUtils.getInternalAppDataPath() + "/IMMsg/pub"
            FileUtils.createOrExistsDir(pathPub)
        }
        return pathPub
    }

    /**
     * After this, only getPath() rebuilds the path from the current user; methods that read mPath
     * directly see an empty parent until getPath() or init runs.
     */
    fun clearPath() {
        mPath = ""
    }

    private fun getCaChe(cache: String): ACache {
        return ACache.get(File(mPath, cache))
    }

    /**
     * Any failure is swallowed, so the caller gets no signal whether the value was written.
     */
    fun saveData(name: String, key: String, map: Serializable) {
        try {
            ACache.get(File(getPath(), name)).put(key, map)
        } catch (e: Exception) {

        }
    }

    /**
     * 获取文件缓存数据
     * @param name
     * @param key
     * @param <T>
     * @return
     */
    fun <T> getData(name: String, key: String): T? {
        try {
            val asObject = ACache.get(File(getPath(), name)).getAsObject(key)
            // The cast to T is unchecked because of generic erasure, so a stored value of another
            // type passes here and fails only where the caller uses it as T.
            return (asObject ?: null) as T?
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 根据key去删除文件中存储的内容.
     * @param name
     * @param key
     */
    fun removeByKey(name: String, key: String) {
        ACache.get(File(getPath(), name)).remove(key)
    }

    /**
     * 删除相关缓存
     * @param name
     */
    fun clearByName(name: String) {
        ACache.get(File(getPath(), name)).clear()
    }

    /**
     * 用于缓存聊天消息相关
     * @param it
     */
    fun saveNoticeSet(it: NoticeSet) {
        MMKVUtils.put(CHCHE_NOTICE, "notice", JsonUtils.toJsonData(it))
    }

    /**
     * Reads the MMKV JSON copy first. If that is empty or fails to parse, it falls back to the
     * ACache file store under CHCHE_NOTICE, key "msg".
     */
    fun getNoticeSet(): NoticeSet {
        val jsonData = MMKVUtils.getString(CHCHE_NOTICE, "notice", "")
        val fromJson = if (TextUtils.isEmpty(jsonData)) {
            null
        } else try {
            Gson().fromJson(jsonData, NoticeSet::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (fromJson != null) {
            return fromJson
        } else {
            // Without an initialised user path it returns a default NoticeSet and does not touch
            // any files.
            if (TextUtils.isEmpty(mPath)) {
                return NoticeSet()
            }
            return try {
                val obj = ACache.get(File(mPath, CHCHE_NOTICE)).getAsObject("msg")
                val noticeSet = if (obj is NoticeSet) {
                    obj
                } else {
                    null
                }
                if (noticeSet != null) {
                    // Copies the value found in the file store into MMKV, so the next call is
                    // answered by the MMKV branch.
                    saveNoticeSet(noticeSet)
                    noticeSet
                } else NoticeSet()
            } catch (ignored: RuntimeException) {
                NoticeSet()
            }
        }
    }

    /**
     * 用于缓存聊天消息相关
     * @param it
     */
    fun saveMessageSet(it: MessageSet) {
        // Reads and writes use this.mPath directly, so the mPath must already be initialised.
        ACache.get(File(this.mPath, CHCHE_ALREAD)).put("msg", it)
    }

    fun getMessageSet(): MessageSet {
        // A missing entry, or one of another type, gives a new MessageSet that is not saved back.
        val obj = ACache.get(File(this.mPath, CHCHE_ALREAD)).getAsObject("msg")
        return if (obj is MessageSet) {
            obj
        } else {
            MessageSet()
        }
    }

    fun isClickYun(): Boolean {
        val cache = ACache.get(File(this.mPath, CACHE_DEFAULT))
        val asString = cache.getAsString(CACHE_CLICK_YUN)
        // The flag is stored as the string form of true.toInt() and read back by parsing it as an
        // Int. A missing key passes null to toBoolean, and a non-numeric string throws here,
        // unlike isSecondInChat, which returns false.
        return toBoolean(asString?.toInt())
    }

    fun setClickYun() {
        ACache.get(File(this.mPath, CACHE_DEFAULT)).put(CACHE_CLICK_YUN, true.toInt().toString())
    }

    fun isSecondInChat(): Boolean {
        return try {
            val cache = ACache.get(File(this.mPath, CACHE_DEFAULT))
            toBoolean(cache.getAsString(CACHE_SECOND_IN_CHAT)?.toInt())
        } catch (e: Exception) {
            false
        }
    }

    fun setSecondInChat() {
        ACache.get(File(this.mPath, CACHE_DEFAULT)).put(CACHE_SECOND_IN_CHAT, true.toInt().toString())
    }

    fun isClickMore(): Boolean {
        val cache = ACache.get(File(this.mPath, CACHE_DEFAULT))
        val asString = cache.getAsString(CACHE_CLICK_MORE)
        return toBoolean(asString?.toInt())
    }

    fun setClickMore() {
        ACache.get(File(this.mPath, CACHE_DEFAULT)).put(CACHE_CLICK_MORE, true.toInt().toString())
    }

    /**
     * Generic form of the click flags, with a caller-chosen key in the same CACHE_DEFAULT store.
     * For example, isClicked(CACHE_CLICK_YUN) reads the same entry as isClickYun().
     */
    fun isClicked(cons: String): Boolean {
        val cache = ACache.get(File(this.mPath, CACHE_DEFAULT))
        val asString = cache.getAsString(cons)
        return toBoolean(asString?.toInt())
    }

    fun setClicked(cons: String) {
        ACache.get(File(this.mPath, CACHE_DEFAULT))
            .put(cons, true.toInt().toString())
    }

    //记录心跳时间
    fun saveHearBeatTime() {
        // The time is stored as a serialised Long object, so getHearBeatTime reads it with
        // getAsObject and casts it back.
        ACache.get(File(this.mPath, CACHE_TIME)).put("time", System.currentTimeMillis())
    }

    fun getHearBeatTime(): Long {
        val obj = ACache.get(File(this.mPath, CACHE_TIME)).getAsObject("time")
        // Gives 0L when no heartbeat time has been saved.
        return (obj ?: 0L) as Long
    }

    //IM-新闻缓存
    fun getNewsTag(): String {
        val asString = ACache.get(File(this.mPath, CACHE_NEWS)).getAsString("tag")
        // The declared return type is non-null String, so a tag that was never saved gives "".
        return asString ?: ""
    }

    //IM-新闻缓存
    fun saveNewsTag(obj: String) {
        ACache.get(File(this.mPath, CACHE_NEWS)).put("tag", obj)
    }

    //IM-存储当前用户通讯录
    fun savePhone(phoneT: String) {
        Mloger.e("""------------保存通讯录""".trimIndent())
        var set = false
        // put reports success as a Boolean. On failure the whole contact store directory is
        // removed, which also drops the "pc", "pcTime" and "last_time_n" entries kept in it.
        val put3 = ACache.get(File(this.mPath, CACHE_CONTACT)).put("newP3", GzipUtil.compress(phoneT))
        if (put3) {
            set = true
        }
        if (!set) {
            ACache.removerACache(File(this.mPath, CACHE_CONTACT))
        }

    }

    //IM-获取当前用户通讯录
    fun getPhone(): String? {
        // Opens the store through getPath(), while savePhone writes through mPath directly; both
        // reach the same directory once the path is initialised.
        val cache = ACache.get(File(getPath(), CACHE_CONTACT))
        val asString: String = cache.getAsString("newP3") ?: ""
        return if (!TextUtils.isEmpty(asString)) {
            GzipUtil.uncompress(asString)
        } else {
            null
        }
    }

    //IM-存储收藏
    fun saveCollect(json: String) {
        // The timestamp comes from the server clock. It is written to the same collect store under
        // "time" and read back by getCollectTime().
        val serverMillis = TimeUtils.getServerMillis()
        ACache.get(File(getPath(), CACHE_COLLECT)).put("collect", GzipUtil.compress(json))
        ACache.get(File(getPath(), CACHE_COLLECT)).put("time", serverMillis)
    }

    @get:JvmName("collect") val collect get() = getCollect()
    fun getCollect(): String? {
        val asString: String = ACache.get(File(getPath(), CACHE_COLLECT)).getAsString("collect") ?: ""
        // A missing or empty entry yields null rather than being passed to uncompress.
        if (asString.isEmpty()) return null
        return GzipUtil.uncompress(asString)
    }

    fun clearCollect() {
        ACache.get(File(getPath(), CACHE_COLLECT)).remove("collect")
    }

    //IM-存储表情
    fun saveEmoji(json: String) {
        ACache.get(File(getPath(), CACHE_EMOJI)).put("customer", GzipUtil.compress(json))
    }

    @get:JvmName("emoji") val emoji get() = getEmoji()
    fun getEmoji(): String? {
        val asString: String = ACache.get(File(getPath(), CACHE_EMOJI)).getAsString("customer") ?: ""
        if (asString.isEmpty()) return null
        return GzipUtil.uncompress(asString)
    }

    fun clearEmoji() {
        ACache.get(File(getPath(), CACHE_EMOJI)).remove("customer")
    }

    /**
     * Gives 0L when saveCollect has never stored a time.
     */
    fun getCollectTime(): Long {
        val obj = ACache.get(File(getPath(), CACHE_COLLECT)).getAsObject("time")
        return (obj ?: 0L) as Long
    }

    //获取缓存的手机通信录
    fun getPhoneContact(): String? {
        return try {
            // "pc" is a separate entry from savePhone's "newP3" in the same contact store; it is
            // written only by savePhoneContact.
            val asString = ACache.get(File(getPath(), CACHE_CONTACT)).getAsString("pc")
            if (!TextUtils.isEmpty(asString)) {
                GzipUtil.uncompress(asString)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    //获取手机通信录的缓存时间
    fun getPhoneContactTime(): String? {
        return try {
            val asString = ACache.get(File(getPath(), CACHE_CONTACT)).getAsString("pcTime")
            if (!TextUtils.isEmpty(asString)) {
                asString
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    //把手机通信录存入缓存
    fun savePhoneContact(phoneT: String) {
        ACache.get(File(getPath(), CACHE_CONTACT)).put("pc", GzipUtil.compress(phoneT))
        // The save time is stored as the current time formatted with LOCALE_FORMAT_DAY, not as
        // milliseconds, and getPhoneContactTime returns that string unchanged.
        ACache.get(File(getPath(), CACHE_CONTACT)).put("pcTime", TimeUtils.getNowString(TimeUtils.LOCALE_FORMAT_DAY))

    }

    /**
     * Every path returns a non-null Long: the stored value, or 0L when it is missing or the cast
     * or read throws.
     */
    fun getPhoneContactLastTime(): Long? {
        return try {
            val obj = ACache.get(File(getPath(), CACHE_CONTACT)).getAsObject("last_time_n")
            (if (obj != null) {
                obj as Long
            } else {
                0L
            })
        } catch (e: Exception) {
            0L
        }

    }

    /**
     * True when no last time was saved, when 0 was saved, or when reading fails. For example,
     * after savePhoneContactLastTime(0L) it returns true, and after
     * savePhoneContactLastTime(1700L) it returns false.
     */
    fun isPhoneContactDisplay(): Boolean {
        return try {
            val obj = ACache.get(File(getPath(), CACHE_CONTACT)).getAsObject("last_time_n")
            val lastTime: Long = if (obj != null) {
                obj as Long
            } else {
                0
            }
            lastTime == 0.toLong()
        } catch (e: Exception) {
            true
        }
    }

    fun savePhoneContactLastTime(time: Long?) {
        ACache.get(File(getPath(), CACHE_CONTACT)).put("last_time_n", time)
    }

    //保存获得的非激活用户可用的数据
    fun saveNoActiveData(key: String, data: String) {
        // The non-active store is opened from mPath directly, so the user path must be initialised
        // before calling this method or its siblings.
        ACache.get(File(this.mPath, CACHE_NOACTIVE)).put(key, data)
    }

    //获得的非激活用户可用的数据
    fun getNoActiveData(key: String): String? {
        return ACache.get(File(this.mPath, CACHE_NOACTIVE)).getAsString(key)
    }

    //清除非激活用户可用的数据
    fun delNoActiveData(key: String) {
        ACache.get(File(this.mPath, CACHE_NOACTIVE)).remove(key)
    }

    //获得上次离线时间
    fun getOfflineLastTime(): Long? {
        // setOfflineLastTime stores the value as a decimal string. A missing key gives null, and
        // text that does not parse as a Long also gives null through the catch.
        return try {
            val asString = ACache.get(File(getPath(), CACHE_DEFAULT)).getAsString(CACHE_OFFLINE_LAST_TIME)
            asString?.toLong()
        } catch (e: Exception) {
            null
        }

    }

    //存储上次离线时间
    fun setOfflineLastTime(lastTime: Long) {

        // Writes through mPath, while the getter reads through getPath(); both reach CACHE_DEFAULT
        // in the same user directory once initialised.
        ACache.get(File(this.mPath, CACHE_DEFAULT)).put(CACHE_OFFLINE_LAST_TIME, lastTime.toString())
    }

    //获取上次保存在本地的离线用户组
    fun getOfflineGroupIds(): HashMap<Long, String> {
        return try {
            val asString = ACache.get(File(getPath(), CACHE_DEFAULT)).getAsString(CACHE_OFFLINE_GROUP_IDS)
            val dataJson = asString
            if (TextUtils.isEmpty(asString)) {
                HashMap()
            } else {
                // The TypeToken keeps the HashMap<Long, String> type, so Gson turns the JSON
                // object's string keys back into Long keys, for example {"7":"a"} becomes 7L to
                // "a".
                Gson().fromJson(dataJson, object : TypeToken<HashMap<Long, String>>() {

                }.type)
            }
        } catch (e: Exception) {
            HashMap()
        }

    }

    //群离线群公告
    fun saveGroupNotice(groupId: Long, notice: String) {
        try {
            ACache.get(File(getPath(), CACHE_GROUP_NOTICE)).put(groupId.toString(), notice)
        } catch (e: Exception) {

        }

    }

    /**
     * Returns null when no notice is stored for the group, but "" when the read throws.
     */
    fun getGroupNotice(groupId: Long): String? {
        return try {
            ACache.get(File(getPath(), CACHE_GROUP_NOTICE)).getAsString(groupId.toString())
        } catch (e: Exception) {
            ""
        }

    }

    fun removeByGroupId(groupId: Long) {
        ACache.get(File(getPath(), CACHE_GROUP_NOTICE)).remove(groupId.toString())
    }

    //群离线定时数据
    fun saveOfflineTimer(groupId: Long, notice: String) {
        try {
            ACache.get(File(getPath(), CACHE_OFFLINE)).put(groupId.toString(), notice)
        } catch (e: Exception) {

        }

    }

    /**
     * Same null-versus-"" behaviour as getGroupNotice, for the CACHE_OFFLINE store.
     */
    fun getOfflineTimer(groupId: Long): String? {
        return try {
            ACache.get(File(getPath(), CACHE_OFFLINE)).getAsString(groupId.toString())
        } catch (e: Exception) {
            ""
        }

    }

    /**
     * Shares the CACHE_OFFLINE store with saveOfflineTimer, whose keys are group ids as text. A
     * key such as "1001" would replace the timer entry for group 1001.
     */
    fun saveOfflineData(key: String, map: Serializable) {
        try {
            ACache.get(File(getPath(), CACHE_OFFLINE)).put(key, map)
        } catch (e: Exception) {

        }

    }

    fun removeOfflineData(key: String) {
        try {
            ACache.get(File(getPath(), CACHE_OFFLINE)).remove(key)
        } catch (e: Exception) {

        }

    }

    fun <T> getOfflineData(key: String): T? {
        return try {
            val asObject = ACache.get(File(getPath(), CACHE_OFFLINE)).getAsObject(key)
            (asObject ?: null) as T?
        } catch (e: Exception) {
            null
        }

    }

    //保存上次保存在本地的离线用户组
    fun setOfflineGroupIds(map: HashMap<Long, String>?) {
        ACache.get(File(this.mPath, CACHE_DEFAULT)).put(CACHE_OFFLINE_GROUP_IDS, Gson().toJson(map))
    }

    //保存国家列表
    fun saveCountryList(str: String) {
        ACache.get(File(getPath(), CACHE_DEFAULT)).put(CACHE_COUNTRY_LIST, str)
    }

    //保存系统配置下发的关键字
    fun saveKeyWord(word: String?) {
        ACache.get(File(getPath(), CACHE_DEFAULT)).put(CACHE_KEY_WORD, word ?: "")
    }

    //获取国家列表
    @get:JvmName("countryList") val countryList get() = getCountryList()
    fun getCountryList(): String? {
        return ACache.get(File(getPath(), CACHE_DEFAULT)).getAsString(CACHE_COUNTRY_LIST)
    }

    //保存文件缓存—敏感字
    fun saveSensitiveWordList(data: Array<String>) {
        try {
            // The pub directory itself is the store, not a subdirectory, so every shared list in
            // it is told apart only by its key. These lists are shared across users.
            ACache.get(File(getPubPath())).put("sensnew", data)
        } catch (e: Exception) {

        }

    }

    // Property forms of the list getters, as callers read them.
    @get:JvmName("sensitiveWordList") val sensitiveWordList get() = getSensitiveWordList()
    @get:JvmName("sensitiveUrlList") val sensitiveUrlList get() = getSensitiveUrlList()
    @get:JvmName("firstMomentSensitiveWordList") val firstMomentSensitiveWordList get() = getFirstMomentSensitiveWordList()
    @get:JvmName("secondMomentSensitiveWordList") val secondMomentSensitiveWordList get() = getSecondMomentSensitiveWordList()

    fun getSensitiveWordList(): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject("sensnew")
            // Only the array type is checked; the cast to Array<String> is unchecked, so the
            // element types are not verified here.
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }

    //获取当前文件缓存—敏感字
    fun getFirstMomentSensitiveWordList(): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject(CACHE_MOMENT_SEN_ONE_LIST)
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }

    //保存文件缓存—敏感字
    fun saveFirstMomentSensitiveWordList(data: Array<String>) {
        try {
            ACache.get(File(getPubPath())).put(CACHE_MOMENT_SEN_ONE_LIST, data)
        } catch (e: Exception) {

        }

    }

    //获取当前文件缓存—敏感字
    fun getSecondMomentSensitiveWordList(): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject(CACHE_MOMENT_SEN_SECOND_LIST)
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }

    //保存文件缓存—敏感字
    fun saveSecondMomentSensitiveWordList(data: Array<String>) {
        try {
            ACache.get(File(getPubPath())).put(CACHE_MOMENT_SEN_SECOND_LIST, data)
        } catch (e: Exception) {

        }

    }

    //保存文件缓存—敏感链接
    fun saveSensitiveUrlList(data: Array<String>) {
        try {
            ACache.get(File(getPubPath())).put("sensitiveurl", data)
        } catch (e: Exception) {

        }

    }

    fun getSensitiveUrlList(): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject("sensitiveurl")
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }

    /**
     * fileKey is chosen by the caller and lives in the same pub store as "sensnew", "sensitiveurl"
     * and the moment lists, so a matching key replaces that list.
     */
    fun saveSensitiveChatWordList(fileKey: String, data: Array<String>) {
        try {
            ACache.get(File(getPubPath())).put(fileKey, data)
        } catch (e: Exception) {

        }

    }

    fun getSensitiveChatWordList(fileKey: String): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject(fileKey)
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 保存合并文件的详情
     */
    fun saveMergeMsg(context: Context, url: String, content: String) {
        // Merge details are kept outside the per-user path, under filesDir/mergemsg. The MD5 of
        // the URL gives a fixed-length key for any URL text. getMergeMsg does not create the
        // directory.
        val rootFile = File(context.filesDir, "mergemsg")
        FileUtils.createOrExistsDir(rootFile)
        val md5Url = EncryptUtils.encryptMD5ToString(url)
        ACache.get(rootFile).put(md5Url, content)
    }

    /**
     * 获取合并文件的详情
     */
    fun getMergeMsg(context: Context, url: String): String? {
        val rootFile = File(context.filesDir, "mergemsg")
        val md5Url = EncryptUtils.encryptMD5ToString(url)
        return ACache.get(rootFile).getAsString(md5Url)
    }

    /**
     * 保存广告信息
     */
    fun saveAdvert(context: Context, key: String, data: String) {
        // Advert stores sit in a filesDir folder named by the user id's text, for example "42",
        // apart from the IMMsg tree.
        ACache.get(File(context.filesDir, UserInfoUtils.instance.userId.toString())).put(key, data)
    }

    /**
     * 获取广告信息
     */
    fun getAdvert(context: Context, key: String): String? {
        return ACache.get(File(context.filesDir, UserInfoUtils.instance.userId.toString())).getAsString(key)
    }

    /**
     * 保存个人面板展示的广告信息
     */
    fun saveAdvertFromUserFragment(context: Context, data: Array<String>) {
        ACache.get(File(context.filesDir, UserInfoUtils.instance.userId.toString())).put("userFragment", data)
    }

    /**
     * 获取个人面板展示广告信息
     */
    fun getAdvertFromUserFragment(context: Context): Array<String>? {
        val obj = ACache.get(File(context.filesDir, UserInfoUtils.instance.userId.toString()))
            .getAsObject("userFragment")
        return if (obj is Array<*>) {
            obj as Array<String>
        } else {
            null
        }
    }

    /**
     * 保存广告信息
     */
    fun saveAdvertIdAndDay(context: Context, key: String, data: String) {
        // The "d" suffix gives a separate store per user, so user 42 uses "42d" alongside the "42"
        // advert store.
        ACache.get(File(context.filesDir, "${UserInfoUtils.instance.userId}d")).put(key, data)
    }

    /**
     * 获取广告信息
     */
    fun getAdvertIdAndDay(context: Context, key: String): String? {
        return ACache.get(File(context.filesDir, "${UserInfoUtils.instance.userId}d")).getAsString(key)
    }

    /**
     * 保存点击记录
     */
    fun saveMoneyLineClickAndDay(context: Context, data: String) {
        // One folder and key, "m", shared by every user of the app.
        ACache.get(File(context.filesDir, "m")).put("m", data)
    }

    /**
     * 获取点击记录
     */
    fun getMoneyLineClickAndDay(context: Context): String? {
        return ACache.get(File(context.filesDir, "m")).getAsString("m")
    }

    fun saveSingleChatKeywordList(keywords: Array<String>) {
        saveStringArrayToFile("single_chat_keyword.txt", keywords)
    }

    fun getSingleChatKeywordList(): Array<String>? {
        return getStringArrayFromFile("single_chat_keyword.txt")
    }

    fun saveSingleChatWarnKeywordList(fileKey: String, warnKeywords: Array<String>) {
        // The key becomes fileKey plus ".txt". For example, "abc" is stored as "abc.txt", an entry
        // distinct from saveSensitiveChatWordList("abc"), which uses "abc".
        saveStringArrayToFile("$fileKey.txt", warnKeywords)
    }

    fun getSingleChatWarnKeywordList(fileKey: String): Array<String>? {
        return getStringArrayFromFile("$fileKey.txt")
    }


    private fun saveStringArrayToFile(fileName: String, array: Array<String>) {
        try {
            val file = File(getPubPath(), fileName)
            // The ".txt" name is used only as an ACache key in the pub store; the array is
            // serialised by ACache like the other shared lists.
            ACache.get(File(getPubPath())).put(fileName, array)
        } catch (e: Exception) {
        }
    }

    private fun getStringArrayFromFile(fileName: String): Array<String>? {
        return try {
            val result = ACache.get(File(getPubPath())).getAsObject(fileName)
            if (result is Array<*>) {
                result as Array<String>
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }
}
