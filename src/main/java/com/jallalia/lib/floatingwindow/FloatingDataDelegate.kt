/*
 * Keeps the floating-window entries in memory and persists them to MMKV as the JSON of one
 * FloatInfo, together with the bubble's screen position and the user id. An entry lives in up to
 * three lists, all matched by idPath. mFloatData.floats is the persisted set. mFloatingData holds
 * the entries collapsed into the bubble. mShowingFloats holds the entries currently opened. The
 * show and restore methods move entries between the last two in memory only, while add,
 * remove-forever, coordinate and clear calls write to storage. An x or y of -1 means no position,
 * and a default one is then derived from the screen size.
 */
package com.jallalia.lib.floatingwindow

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.bean.BeanFloatLink
import com.jallalia.lib.floatingwindow.bean.FloatInfo
import com.jallalia.lib.floatingwindow.bean.MsgFile
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.DensityUtil
import com.tencent.mmkv.MMKV
import kotlin.jvm.JvmStatic

object FloatingDataDelegate {
    private const val STORAGE_KEY = "FloatingWindow"
    private const val STORAGE_PATH = "FloatingWindow"

    private var mmkv: MMKV? = null

    private val mFloatData: FloatInfo = FloatInfo()


    private val mFloatingData: MutableList<BeanFloat> = ArrayList()

    private val mShowingFloats: MutableList<BeanFloat> = ArrayList()

    private val mScreenWidth: Int
    private val mScreenHeight: Int

    /**
     * Rebuilds state from storage. The user id is always set to the current user, so sameUser() is
     * true right after this call. Only x, y and the entry list are taken from the stored JSON, and
     * floatState is not restored. If the string is empty or fails to parse, the default position
     * is used.
     */
    fun initData() {

        mmkv = MMKVUtils.getMmkv(STORAGE_PATH, STORAGE_KEY)
        val jsonStr = mmkv?.decodeString(STORAGE_KEY)
        var mFloatDataStr: FloatInfo? = null
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                mFloatDataStr = Gson().fromJson(jsonStr, FloatInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mFloatData.userId = UserInfoUtils.instance.userId
        mFloatData.floats.clear()
        mFloatingData.clear()

        if (mFloatDataStr != null && jsonStr != null) {
            mFloatData.xInScreen = mFloatDataStr.xInScreen
            mFloatData.yInScreen = mFloatDataStr.yInScreen
            mFloatData.floats.addAll(mFloatDataStr.floats)
            mFloatingData.addAll(mFloatDataStr.floats)
        } else {
            initCoordinate()
        }
        LogUtil.d("decodeFromMmkv $jsonStr $mFloatDataStr $mFloatData")
    }

    /**
     * Puts the bubble at the right edge, centred vertically below the status bar. For example,
     * with width 1080, height 2340, status bar 72 and a bubble of 153 px: x = 927 and y = 1170 -
     * 72 - 76 = 1022.
     */
    private fun initCoordinate() {
        mFloatData.let {
            it.xInScreen = mScreenWidth - smallFloatWidth()
            it.yInScreen = mScreenHeight / 2 - DensityUtil.getStatusBarHeight(BaseApp.instance()) - smallFloatWidth() / 2
            LogUtil.d("$mScreenWidth ${smallFloatWidth()} $mScreenHeight $it")
        }
    }

    //add a float
    fun addFloat(bf: BeanFloat? = null, floats: List<BeanFloat>? = null) {
        LogUtil.v("FloatingDataManager addFloat $dataSize; $bf; $floats")
        if (mFloatData.xInScreen == -1 || mFloatData.yInScreen == -1) {
            initCoordinate()
        }

        // A single entry goes to the front and list entries go to the end. The cap counts every
        // persisted entry, including shown ones, and extras are dropped without notice. For
        // example, with 4 stored entries and a list of 3, only the first of the list is added.
        if (bf != null) {
            if (!isMaxSize()) {
                mFloatData.floats.add(0, bf)
                mFloatingData.add(0, bf)
            }
        }
        floats?.forEach {
            if (!isMaxSize()) {
                mFloatData.floats.add(it)
                mFloatingData.add(it)
            }
        }
        saveFloatData()
    }

    //remove a float from the floating list and mark it as showing
    fun removeFloatingWindowToShow(idPath: String): BeanFloat? {
        val url = UrlUtils.decodeUrl(idPath)

        // An entry that is already showing is returned unchanged. It is not moved again.
        val showFloat = mShowingFloats.find { it.idPath == url }
        if (showFloat != null) {
            return showFloat
        }

        // A match is moved from floating to showing, and null is returned if neither list has it.
        // Nothing is saved here, because the persisted list is untouched.
        val floatBean = mFloatingData.find { it.idPath == url }
        if (floatBean != null) {
            LogUtil.d("removeFloatingWindowToShow ${mFloatingData.remove(floatBean)}")
            mShowingFloats.add(floatBean)
        }
        LogUtil.v("removeFloatingWindowToShow ${floatBean != null} $mFloatingData $url")
        return floatBean
    }

    //move a showing float back into the float list
    fun addShowingFloatToFloating(idPath: String? = null): BeanFloat? {
        val url = idPath?.let { UrlUtils.decodeUrl(it) }

        LogUtil.v("addShowingFloatToFloating $url ")
        if (mShowingFloats.isEmpty())
            return null

        // With no idPath, the first showing entry is restored.
        val bf = if (url != null) {
            mShowingFloats.find { it.idPath == url }
        } else {
            mShowingFloats[0]
        }
        LogUtil.v("addShowingFloatToFloating $bf")
        if (bf != null) {
            // Its position in allFloatData is reused as the insert position, to keep the original
            // order. The position is clamped to the bounds of mFloatingData.
            val index = allFloatData.indexOfFirst { it.idPath == bf.idPath }
            LogUtil.v("addShowingFloatToFloating index =  $index")
            mShowingFloats.remove(bf)
            try {
                mFloatingData.add(index.coerceIn(0, mFloatingData.size), bf)
            } catch (e: Exception) {
                LogUtil.e("$url $index")
            }
        }
        return bf
    }

    fun removeFWForever(bf: BeanFloat? = null, idPath: String? = null): BeanFloat? {
        val url = idPath?.let { UrlUtils.decodeUrl(it) }
        LogUtil.v("addShowingFloatToFloating $bf $url")
        // An entry passed as bf wins over idPath, and its idPath is used without decoding. The
        // variable named index holds the matched entry, and that entry is returned.
        val id = bf?.idPath ?: url
        val index = mFloatData.floats.find { it.idPath == id }

        index?.let {
            mFloatData.floats.remove(it)
            removeFWForeverFromFloating(it)
            removeFWForeverFromShowingFloat(it)
        }

        // Saves even when nothing matched.
        saveFloatData()
        return index
    }

    private fun removeFWForeverFromFloating(bf: BeanFloat) {
        mFloatingData.find { it.idPath == bf.idPath }?.let {
            mFloatingData.remove(it)
        }
    }

    private fun removeFWForeverFromShowingFloat(bf: BeanFloat) {
        mShowingFloats.find { it.idPath == bf.idPath }?.let {
            mShowingFloats.remove(it)
        }
    }

    /**
     * Same as showing the entry; the result is discarded.
     */
    fun removeFloatTemp(bf: BeanFloat) {
        removeFloatingWindowToShow(bf.idPath)
    }

    /**
     * Persists at once. If no entries exist, saveFloatData wipes the position back to -1 and
     * stores nothing.
     */
    fun updateCoordinate(x: Int, y: Int, state: Int) {
        mFloatData.xInScreen = x
        mFloatData.yInScreen = y
        mFloatData.floatState = state
        saveFloatData()
    }

    private fun saveFloatData() {
        mFloatData.let {
            // An empty set clears storage and the position, so the next initData falls back to the
            // default position.
            if (it.floats.isEmpty()) {
                it.xInScreen = -1
                it.yInScreen = -1
                mmkv?.clearAll()
            } else {
                mmkv?.encode(STORAGE_KEY, JsonUtils.toJsonData(it))
            }
            LogUtil.v("saveFloatData ${it.floats.isEmpty()} $it")
        }
    }

    /**
     * These properties return the lists themselves, so changes made by callers are only written to
     * storage by a later save.
     */
    val allFloatData: MutableList<BeanFloat>
        get() = mFloatData.floats

    val showingFloatData: MutableList<BeanFloat>
        get() = mShowingFloats

    /**
     * The JvmName keeps this getter from clashing on the JVM with the explicit getFloatingData().
     * The same holds for lastY and floatType.
     */
    @get:JvmName("floatingData")
    val floatingData: MutableList<BeanFloat>
        get() = mFloatingData

    fun getFloatingData(): MutableList<BeanFloat> = floatingData

    val lastX: Int
        get() = mFloatData.xInScreen

    @get:JvmName("lastY")
    val lastY: Int
        get() = getLastY()

    @get:JvmName("floatType")
    val floatType: Int
        get() = getFloatType()

    /**
     * Unlike lastX, a missing y is filled in lazily with the default position.
     */
    fun getLastY(): Int {
        LogUtil.d(mFloatData.toString())
        if (mFloatData.yInScreen == -1) {
            initCoordinate()
        }
        return mFloatData.yInScreen
    }

    /**
     * Compares x with half the screen width. For example, with width 1080 and x 927, the result is
     * 1 (right).
     */
    @JvmStatic
    fun getFloatType(): Int {
        return if (lastX < mScreenWidth / 2) {
            0  //left
        } else {
            1 //right
        }
    }

    val dataSize: Int
        get() = mFloatData.floats.size

    /**
     * Five persisted entries is the cap.
     */
    fun isMaxSize(): Boolean {
        return dataSize >= 5
    }

    fun getTitle(data: BeanFloat): String {
        // Any parse failure or empty payload yields "".
        return when (data.type) {
            // message types whose payload is a MsgFile
            100, 103, 104, 105, 106, 107 -> {
                var msgFile: MsgFile? = null
                if (!TextUtils.isEmpty(data.msg)) {
                    try {
                        msgFile = Gson().fromJson(data.msg, MsgFile::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                LogUtil.d("${data.msg} $msgFile")
                if (msgFile != null) {
                    msgFile.name ?: ""
                } else ""
            }
            // link message
            102 -> {
                var bean: BeanFloatLink? = null
                if (!TextUtils.isEmpty(data.msg)) {
                    try {
                        bean = Gson().fromJson(data.msg, BeanFloatLink::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                bean?.let {
                    // A link without a title shows the link itself.
                    if (it.title.isEmpty()) {
                        it.link
                    } else {
                        it.title
                    }
                } ?: ""
            }
            // save money account
            108 -> {
                StringUtils.getString(R.string.fw_save_money_account)
            }
            else -> ""
        }

    }

    /**
     * Searches only the collapsed entries, not the showing ones.
     */
    fun containFloat(type: Int, idPath: String): Boolean {
        var isContain = false
        val url = UrlUtils.decodeUrl(idPath)
        mFloatingData.forEach {
            if (it.idPath == url) {
                isContain = true
            }
        }
        return isContain
    }

    fun smallFloatWidth(): Int {
        return DensityUtil.dp2px(BaseApp.instance(), 51)
    }

    fun clearFloatData() {
        mFloatData.floats.clear()
        mFloatingData.clear()
        mShowingFloats.clear()
        saveFloatData()
    }

    /**
     * Clears only the persisted list and does not save. The floating and showing lists keep their
     * entries.
     */
    fun reset() {
        mFloatData.floats.clear()
    }

    fun sameUser(): Boolean {
        return mFloatData.userId == UserInfoUtils.instance.userId
    }

    init {
        LogUtil.v("FloatingDataManager init")
        // Screen size must be set before initData, because the default position is computed from
        // it.
        mScreenWidth = DensityUtil.getScreenWidth(BaseApp.instance())
        mScreenHeight = DensityUtil.getScreenHeight(BaseApp.instance())
        initData()
    }
}
