/*
 * Builds on-disk directory paths for cached, downloaded and saved files, and creates each
 * directory before returning it. It works from two roots: mAppDir, which is the app data directory
 * plus "Life", and path, which is mAppDir plus an MD5 of the current user ID for per-user content.
 * The no-argument init must set mAppDir before init(getUserId) builds path from it, because a null
 * mAppDir is written into the string as "null". Getters fill in missing roots lazily through
 * isInit, isInitDef or isInitToDown, and callers share one lazily created instance.
 */
package com.jallalia.lib.utlis.cache

import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.EncryptUtils
import java.util.Locale

@Suppress("ConstPropertyName")
class SDCacheHelper {

    companion object {
        /**
         * This is the folder name appended to the app data directory to form mAppDir.
         */
        val CACHE_APP: String = "Life"

        //在线文件夹
        val OSS_USERICON: String = "usericon"
        val OSS_VOICE: String = "voi"
        val OSS_IMAGE: String = "img"
        val OSS_VIDEO: String = "vid"
        val OSS_SNAPSHOT: String = "snapshot"
        val OSS_GROUP_ICON: String = "groupicon"
        val OSS_VOICE_TXT: String = "voitxt"
        val OSS_LOG: String = "log"
        val OSS_BIG_TXT: String = "bigtxt"
        val OSS_MERGE: String = "merge"

        //本地文件夹,各个分类的主文件夹不会改变
        val CACHE_ALBUM_SAVE: String = "album"
        val CACHE_LOG_SAVE: String = "log"
        val CACHE_APK_DOWN: String = "apk"
        /**
         * JvmField exposes this as a static field on the class, so Java reads it without a getter.
         */
        @JvmField
        val CACHE_IMAGE_SAVE: String = "jr"
        val CACHE_CACHE_IMAGE: String = "cache_image"
        val CACHE_TEMP_CACHE_IMAGE: String = "temp_cache_image"
        val CACHE_FILE: String = "File"
        val CACHE_VIDEO_SAVE: String = "video"
        val CACHE_COMPLAINT_IMAGE: String = "complaint"
        val CACHE_BIG_TEXT: String = "bigtxt"
        val CACHE_PENDANT_DOWN: String = "pendant"
        val CACHE_CHAT_BG: String = "chatbg"
        val CACHE_BUBBLE: String = "bubble"
        val CACHE_WEB_OPEN: String = "web"


        val FACE_DETECT: String = "face_detect"

        @JvmStatic
        fun getInstance() = instance
        /**
         * The JvmName makes Java see this getter as instance(). Kotlin's default lazy is
         * synchronized, so one instance is created.
         */
        @get:JvmName("instance")
        val instance: SDCacheHelper by lazy { SDCacheHelper() }
    }


    /**
     * 获取当前登录用户ID
     */
    private var getUserId: (() -> Long?)? = null
    /**
     * This is the app-wide root. init() always overwrites it from external storage, while
     * isInitDef and isInitToDown set it only while it is still empty.
     */
    private var mAppDir: String? = null
    /**
     * This is the per-user root. It stays null until init(getUserId) runs, and the setter is
     * private, so only init changes it.
     */
    var path: String? = null
        private set

    /**
     * 初始化,截留没有初始化思路,在调用任何存储获取路径时首先验证是否已经初始化
     */
    fun init(getUserId: () -> Long?) {
        this.getUserId = getUserId
        // For example, user 42 gives mAppDir/ followed by the MD5 hex of "42". A null ID hashes
        // the empty string instead.
        path = "$mAppDir/" + EncryptUtils.encryptMD5ToString(this.getUserId?.invoke()?.toString() ?: "")
        FileUtils.createOrExistsDir(path)
    }

    /**
     * 初始化,截留没有初始化思路,在调用任何存储获取路径时首先验证是否已经初始化
     */
    fun init() {
        mAppDir = PathUtils.getExternalAppDataPath() + "/" + CACHE_APP
        FileUtils.createOrExistsDir(mAppDir)
    }

    private fun isInit() {
        if (path.isNullOrEmpty()) {
            // This retries only when the stored lambda currently yields an ID. Otherwise path
            // stays unset and the caller's own handling decides the result.
            if (getUserId?.invoke() != null) {
                init(getUserId!!)
            }
        }
    }

    private fun isInitDef() {
        // The fallback is external storage, unlike isInitToDown, which falls back to internal
        // storage.
        if (mAppDir.isNullOrEmpty()) {
            init()
        }
    }


    /**
     * 未初始化时,使用内部data路径作为存储目录
     */
    fun isInitToDown() {
        //专门下载用到data路径存放
        if (mAppDir.isNullOrEmpty()) {
            //data卡
            mAppDir = PathUtils.getInternalAppDataPath() + "/" + CACHE_APP
            // This runs only while no root is set, so the first of init() or this call decides
            // which storage the shared files use.
            FileUtils.createOrExistsDir(mAppDir)
        }
    }

    // Property forms of the path getters below, as callers read them.
    @get:JvmName("webOpenVoicePath") val webOpenVoicePath: String get() = getWebOpenVoicePath()
    /**
     * Each property forwards to its getter, so reading it also creates the directory.
     */
    @get:JvmName("voicePath") val voicePath: String get() = getVoicePath()
    @get:JvmName("videoPath") val videoPath: String get() = getVideoPath()
    @get:JvmName("snapshotPath") val snapshotPath: String get() = getSnapshotPath()
    @get:JvmName("albumPath") val albumPath: String get() = getAlbumPath()
    @get:JvmName("complaintImagePath") val complaintImagePath: String get() = getComplaintImagePath()
    @get:JvmName("imagePath") val imagePath: String get() = getImagePath()
    @get:JvmName("apkDownPath") val apkDownPath: String get() = getApkDownPath()
    @get:JvmName("saveImagePath") val saveImagePath: String get() = getSaveImagePath()
    @get:JvmName("interSaveImagePath") val interSaveImagePath: String get() = getInterSaveImagePath()
    @get:JvmName("saveCacheImagePath") val saveCacheImagePath: String get() = getSaveCacheImagePath()
    @get:JvmName("tempCacheImagePath") val tempCacheImagePath: String get() = getTempCacheImagePath()
    @get:JvmName("saveVideoPath") val saveVideoPath: String get() = getSaveVideoPath()
    @get:JvmName("saveFilePath") val saveFilePath: String get() = getSaveFilePath()

    /**
     * This getter skips isInit, so it relies on path having been set already.
     */
    fun getWebOpenVoicePath(): String {
        FileUtils.createOrExistsDir("$path/$CACHE_WEB_OPEN/$OSS_VOICE")
        return "$path/$CACHE_WEB_OPEN/$OSS_VOICE"
    }

    fun getWebOpenImagePath(): String {
        FileUtils.createOrExistsDir("$path/$CACHE_WEB_OPEN/$OSS_IMAGE")
        return "$path/$CACHE_WEB_OPEN/$OSS_IMAGE"
    }

    fun getVoicePath(): String {
        isInit()
        FileUtils.createOrExistsDir("$path/$OSS_VOICE")
        return "$path/$OSS_VOICE"
    }

    /**
     * 根据会话id生成一个无限制的存储路径
     * 音频/语音存在地址: 路径/voi/会话IDbase64
     */
    @Deprecated("废弃,结合文件生成缓存地址,不需要根据会话id")
    fun getVoiceNewPath(chatId: Long?): String {
        isInit()
        // A null chatId is treated as 0. The decimal string is Base64-encoded and lowercased,
        // which gives each chat its own subfolder.
        val path = "$path/$OSS_VOICE/" + Base64Utils.encode((chatId ?: 0L).toString().toByteArray()).lowercase(Locale.getDefault())
        FileUtils.createOrExistsDir(path)
        return path
    }

    /**
     * 音频/语音存在地址,文件名称生成规则:
     * 这里添加了文件明解析规则，对文件明取前两个字母生成文件夹，如含有后两个，继续添加文件夹
     */
    fun getVoicePathByFileName(name: String?): String {
        return getCachePathByFileName(OSS_VOICE, name)
    }

    /**
     * 获取缓存路径
     * 生成规则:存储目录/文件分类/文件前两个字符/第三四个字符
     */
    private fun getCachePathByFileName(fileClassify: String, fileName: String?): String {
        isInit()
        // For example, fileName "abcdef" under voi gives path/voi/ab/cd, while a name of two
        // characters or fewer goes directly into path/voi.
        val path = "$path/$fileClassify/" + getFileNamePath(fileName)
        FileUtils.createOrExistsDir(path)
        return path
    }


    /**
     * 根据会话id生成一个无限制的存储路径
     * 视频存在地址
     */
    @Deprecated("废弃,结合文件生成缓存地址,不需要根据会话id 3.12.0")
    fun getVideoNewPath(chatId: Long?): String {
        isInit()
        val path = "$path/$OSS_VIDEO/" + Base64Utils.encode((chatId ?: 0L).toString().toByteArray()).lowercase(Locale.getDefault())
        FileUtils.createOrExistsDir(path)
        return path
    }


    /**
     * 视频存在地址,文件名称生成规则:
     * 这里添加了文件明解析规则，对文件明取前两个字母生成文件夹，如含有后两个，继续添加文件夹
     */
    fun getVideoPathByFileName(name: String?): String {
        return getCachePathByFileName(OSS_VIDEO, name)
    }

    fun getVideoPath(): String {
        isInit()
        FileUtils.createOrExistsDir("$path/$OSS_VIDEO")
        return "$path/$OSS_VIDEO"
    }

    fun getSnapshotPath(): String {
        isInit()
        FileUtils.createOrExistsDir("$path/$OSS_SNAPSHOT")
        return "$path/$OSS_SNAPSHOT"
    }

    fun getAlbumPath(): String {
        isInit()
        FileUtils.createOrExistsDir("$path/$CACHE_ALBUM_SAVE")
        return "$path/$CACHE_ALBUM_SAVE"
    }

    fun getComplaintImagePath(): String {
        isInit()
        // Returning "" here lets callers detect a missing user, rather than receiving a path under
        // "null".
        if (path.isNullOrEmpty()) return ""
        FileUtils.createOrExistsDir("$path/$CACHE_COMPLAINT_IMAGE")
        return "$path/$CACHE_COMPLAINT_IMAGE"
    }

    fun getImagePath(): String {
        isInit()
        if (path.isNullOrEmpty()) return ""
        FileUtils.createOrExistsDir("$path/$OSS_IMAGE")
        return "$path/$OSS_IMAGE"
    }

    /**
     * 根据会话id生成一个无限制的图片存储地址
     */
    fun getImageNewPath(chatId: Long?): String {
        // This one does not call isInit, so path must already be initialised.
        val path = "$path/$OSS_IMAGE/" + Base64Utils.encode((chatId ?: 0L).toString().toByteArray()).lowercase(Locale.getDefault())
        FileUtils.createOrExistsDir(path)
        return path
    }


    /**
     * 人脸所在地址
     */
    fun getFaceDetectPathSD(): String {
        // This uses mAppDir with no init check, so init() or isInitToDown must have run first.
        val path = "$mAppDir/$FACE_DETECT"
        FileUtils.createOrExistsDir(path)
        return path
    }

    /**
     * 获取apk下载路径
     */
    fun getApkDownPath(): String {
        val apkDir = "$mAppDir/$CACHE_APK_DOWN"
        FileUtils.createOrExistsDir(apkDir)
        return apkDir
    }

    /**
     * 获取外部图片目录下的保存地址
     */
    fun getSaveImagePath(): String {
        // This is the shared Pictures directory, outside the app's own data folders.
        val dir = "${PathUtils.getExternalPicturesPath()}/$CACHE_IMAGE_SAVE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    fun getInterSaveImagePath(): String {
        // This is the app-private cache directory, so its files are not visible in the shared
        // gallery.
        val dir = "${PathUtils.getInternalAppCachePath()}/$CACHE_IMAGE_SAVE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }


    /**
     * 保存缓存图片地址
     */
    fun getSaveCacheImagePath(): String {
        isInitToDown()
        val dir = "$mAppDir/$CACHE_CACHE_IMAGE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    fun getTempCacheImagePath(): String {
        isInitToDown()
        val dir = "$mAppDir/$CACHE_TEMP_CACHE_IMAGE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    fun getSaveVideoPath(): String {
        isInitToDown()
        // This resolves to the same Pictures/jr directory as getSaveImagePath. The isInitToDown
        // call only affects mAppDir.
        val dir = "${PathUtils.getExternalPicturesPath()}/$CACHE_IMAGE_SAVE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    /**
     * 保存文件到本地地址
     */
    fun getSaveFilePath(): String {
        isInitToDown()
        val dir = "$mAppDir/$CACHE_FILE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    /**
     * 获取大文本保存缓存地址,生成规则和音视频存储一致
     * 目录/CACHE_BIG_TEXT/fileName前两个字符/3,4个字符/
     */
    fun getSaveBitTextPath(textName: String = ""): String {
        isInit()
        val path = "$path/${CACHE_BIG_TEXT}/" + getFileNamePath(textName)
        FileUtils.createOrExistsDir(path)
        return path
    }

    fun getSaveBitTextPathToAll(textName: String): String {
        // This returns the full file path, for example "abcdef" gives path/bigtxt/ab/cd/abcdef.
        return "${getSaveBitTextPath(textName)}/$textName"
    }

    private fun getFileNamePath(fileName: String?): String {
        return if (fileName != null && !TextUtils.isEmpty(fileName) && fileName.length > 2) {
            // The first segment needs length above 2 and the second needs length above 4. "abcde"
            // gives "ab/cd", "abcd" gives "ab", and "ab", empty or null give "".
            fileName.slice(0..1) + if (fileName.length > 4) "/${fileName.slice(2..3)}" else ""
        } else ""
    }

    /**
     * 获取保存日志文件夹
     */
    fun getSaveLogPath(): String {
        isInitToDown()
        val dir = "$mAppDir/$CACHE_LOG_SAVE"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    /**
     * 根据挂件id获取保存挂件地址,挂件保存在应用目录/pendant/挂件Id
     */
    fun getAvatarPendantPath(pendantId: Int): String {
        isInitDef()
        val dir = "$mAppDir/$CACHE_PENDANT_DOWN"
        FileUtils.createOrExistsDir(dir)
        // Only the pendant folder is created. The returned pendantId entry is a file or subpath
        // that the caller creates.
        return "$dir/$pendantId"
    }


    fun getChatBgPath(userId: Long, chatId: Long, isSingle: Boolean = true): String {
        isInitDef()
        // For example, userId 7, chatId 9 and isSingle false give mAppDir/chatbg/7/group/9, with
        // the final segment left for the caller.
        val dir = "$mAppDir/$CACHE_CHAT_BG/$userId/${if (isSingle) "single" else "group"}"
        FileUtils.createOrExistsDir(dir)
        return ("$dir/$chatId")
    }


    fun getChatBgsPath(userId: Long): String {
        isInitDef()
        // This is the parent of both the single and group folders for one user, which allows one
        // user's backgrounds to be handled together.
        val dir = "$mAppDir/$CACHE_CHAT_BG/$userId"
        FileUtils.createOrExistsDir(dir)
        return dir
    }

    fun getChatBubblePath(bubbleId: Int, isTo: Boolean): String {
        isInitDef()
        isInitDef()
        val dir = "$mAppDir/$CACHE_BUBBLE"
        FileUtils.createOrExistsDir(dir)
        // isTo chooses the prefix, so bubbleId 12 with isTo true gives bubble/to_12 and with isTo
        // false gives bubble/from_12.
        return ("$dir/${if (isTo) "to_" else "from_"}$bubbleId")
    }
}
