/*
 * Keeps two in-memory sensitive-word lists for moment content and checks whether a text contains
 * any of their words. init asks AddrApi for list descriptors. Type 1 feeds the first list and
 * every other type feeds the second, each in its own coroutine. A descriptor is downloaded when
 * its version differs from the one in SPUtils or its CacheHelper copy is empty; otherwise the
 * cached copy is loaded. @Synchronized methods and synchronized(this) blocks share this object's
 * monitor to guard both lists.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object MomentSensitiveWordManager {

    private const val SP_MOMENT_FIRST_SENSITIVE = "moment_sensitive_first"
    private const val SP_MOMENT_SECOND_SENSITIVE = "moment_sensitive_second"

    /**
     * Read and written from several coroutines. Every write holds the object's monitor, and the
     * checks scan a copy taken under it.
     */
    private val mFirstData = mutableListOf<String>()
    private val mSecondData = mutableListOf<String>()

    /**
     * Runs a blocking GET on whichever thread calls run, since the callers invoke run directly.
     * Status 200 passes the body's lines to onSuccess. Any other status, or a thrown exception
     * (including one from onSuccess itself), calls onFailed.
     */
    class DownloadSensitive(
        private val it: BeanSensitiveInfo, private val onSuccess: (List<String>) -> Unit, private val onFailed: () -> Unit
    ) :
        Runnable {
        override fun run() {
            val request = Request.Builder().url(it.url).build()
            try {
                OkHttpClient().newCall(request).execute().use { response: Response ->
                    if (response.code == 200) {
                        // Each line becomes one word, blank lines included.
                        val data = response.body!!.charStream().readLines()
                        Mloger.d("Moment DownloadSensitive $it res - ${data.isEmpty()}")
                        onSuccess.invoke(data)
                    } else {
                        onFailed.invoke()
                    }
                }
            } catch (e: Exception) {
                Mloger.e("Moment DownloadSensitive error $e")
                onFailed.invoke()
            }
        }
    }

    fun init() {
        mLaunch(mDefault) {
            // Skipped once both lists hold words, so repeat calls make no request.
            if (mFirstData.isEmpty() || mSecondData.isEmpty()) {
                // The three-argument handler falls back to both cached lists.
                AddrApi.instance.momentSensitiveWord.subscribeRes({ _, _, _ ->
                    getCacheData(true)
                    getCacheData(false)
                }, {
                    it.forEach { item ->
                        if (item.type == 1) {
                            // Each descriptor runs in its own coroutine, so one download does not
                            // wait on another; errors are only logged.
                            mLaunch(mDefault) {
                                try {
                                    checkFirstIsUpdate(item)
                                } catch (e: Exception) {
                                    Mloger.d("Moment init $e")
                                }
                            }
                        } else {
                            mLaunch(mDefault) {
                                try {
                                    checkSecondIsUpdate(item)
                                } catch (e: Exception) {
                                    Mloger.d("Moment init $e")
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun checkFirstIsUpdate(item: BeanSensitiveInfo) {
        val saveVersion = SPUtils.get(SP_MOMENT_FIRST_SENSITIVE, 0)
        Mloger.d("Moment checkFirstIsUpdate $item version - $saveVersion")
        // A missing stored version reads as 0. So descriptor version 3 triggers a download, and
        // once saveData stores 3, later runs read the cache instead.
        if (item.version != saveVersion) {
            downloadSensitive(item, true).run()
        } else {
            val sensitiveList = CacheHelper.instance.firstMomentSensitiveWordList
            if (sensitiveList.isNullOrEmpty()) {
                downloadSensitive(item, true).run()
            } else {
                synchronized(this) { mFirstData.addAll(sensitiveList.toMutableList()) }
            }
        }
    }

    private fun checkSecondIsUpdate(item: BeanSensitiveInfo) {
        val saveVersion = SPUtils.get(SP_MOMENT_SECOND_SENSITIVE, 0)
        Mloger.d("Moment checkSecondIsUpdate $item version - $saveVersion")
        if (item.version != saveVersion) {
            downloadSensitive(item, false).run()
        } else {
            val sensitiveList = CacheHelper.instance.secondMomentSensitiveWordList
            if (sensitiveList.isNullOrEmpty()) {
                downloadSensitive(item, false).run()
            } else {
                synchronized(this) { mSecondData.addAll(sensitiveList.toMutableList()) }
            }
        }
    }

    /**
     * Replaces the chosen list with the CacheHelper copy; a null copy leaves the list as it is.
     * This is also the fallback when a download fails.
     */
    @Synchronized
    fun getCacheData(isFirst: Boolean) {
        if (isFirst) {
            getFirstSensitiveData()
        } else {
            getSecondSensitiveData()
        }
    }

    @Synchronized
    private fun getFirstSensitiveData() {
        CacheHelper.instance.firstMomentSensitiveWordList?.let {
            mFirstData.apply {
                clear()
                addAll(it.toMutableList())
            }
        } ?: return
    }

    @Synchronized
    private fun getSecondSensitiveData() {
        CacheHelper.instance.secondMomentSensitiveWordList?.let {
            mSecondData.apply {
                clear()
                addAll(it.toMutableList())
            }
        } ?: return
    }

    @Synchronized
    private fun downloadSensitive(item: BeanSensitiveInfo, isFirst: Boolean = false) =
        DownloadSensitive(item, { data ->
            saveData(item.version, data, isFirst)
        }, {
            getCacheData(isFirst)
        })

    /**
     * Appends to memory rather than replacing. It stores the cache before the version, so a
     * version is recorded only after its words were saved.
     */
    @Synchronized
    private fun saveData(version: Int, data: List<String>, isFirst: Boolean) {
        if (isFirst) {
            mFirstData.addAll(data)
        } else {
            mSecondData.addAll(data)
        }
        if (isFirst) {
            CacheHelper.instance.saveFirstMomentSensitiveWordList(data.toTypedArray())
        } else {
            CacheHelper.instance.saveSecondMomentSensitiveWordList(data.toTypedArray())
        }
        SPUtils.put(if (isFirst) SP_MOMENT_FIRST_SENSITIVE else SP_MOMENT_SECOND_SENSITIVE, version)
    }

    fun checkFirstLevelWord(content: String): Boolean {
        var result: String? = null
        // Copying under the lock lets the scan run unlocked without a concurrent saveData changing
        // the list mid-iteration.
        for (item in synchronized(this) { mFirstData.toList() }) {
            // An empty string is contained in every text, so without the isEmpty check, blank
            // lines from the file would match anything.
            if (content.contains(item) && !TextUtils.isEmpty(item)) {
                result = item; break
            }
        }
        Mloger.v("Moment 一级敏感词---result - ($result) content - $content ${mFirstData.isEmpty()}")
        return result != null
    }

    /**
     * Returns the first matching word in list order, or null. Example: words ["ab", "b"] and
     * content "abc" give "ab".
     */
    fun checkSecondLevelWord(content: String): String? {
        var result: String? = null
        for (item in synchronized(this) { mSecondData.toList() }) {
            if (content.contains(item) && !TextUtils.isEmpty(item)) {
                result = item; break
            }
        }
        Mloger.v("Moment 二级敏感词---result - ($result) content - $content ${mSecondData.isEmpty()}")
        return result
    }
}
