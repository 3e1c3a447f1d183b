/*
 * Turns a voice clip into text by posting its Base64-encoded bytes to a Baidu speech endpoint,
 * choosing both the endpoint and the access token by comparing len with LIMIT_NUM. Tokens are
 * cached in memory and in SPUtils under "btransl". init loads the cached tokens, and initToken
 * fetches a new one when the matching slot is empty. makeTranslationMsg clears a rejected token so
 * a later call fetches again. getVoiceTranslation downloads the clip first, getLocalTranslation
 * reads a local path, and both report through back(text, errno), with 400 for failure.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import android.util.Base64
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.http.BaiduApi
import com.jallalia.lib.im.http.BeanBaiduT
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.FileIOUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import java.io.File

class VoiceTranslationUtils {

    /**
     * Empty means not loaded or invalidated, and either case makes initToken request a new token.
     */
    private var serverToken = ""
    private var proToken = ""

    fun init() {
        // Loading runs on mDefault, so calls made right after init may still see empty tokens and
        // go to the network.
        mLaunch(mDefault) {
            proToken = SPUtils.get("btransl", "proToken", "") ?: ""
            serverToken = SPUtils.get("btransl", "serverToken", "") ?: ""
        }
    }

    // Short clips use the server token, longer ones the pro token
    fun initToken(len: Long, back: (msg: String) -> Unit) {
        // Example: len 30 is below 59, so a non-empty serverToken returns at once; len 59 falls to
        // the proToken branch.
        if (len < LIMIT_NUM && !TextUtils.isEmpty(serverToken)) {
            back(serverToken)
            return
        }
        if (len >= LIMIT_NUM && !TextUtils.isEmpty(proToken)) {
            back(proToken)
            return
        }
        // Callers check for the literal "error"; a fetched token is stored in the slot matching
        // len so later clips of the same length class reuse it.
        BaiduApi.instance.getBaiduToken().subscribeRes({ code: Int, s: String, any: Any? ->
            back("error")
        }) { it: String ->
            if (len < LIMIT_NUM) {
                SPUtils.put("btransl", "serverToken", it)
                serverToken = it
            } else {
                SPUtils.put("btransl", "proToken", it)
                proToken = it
            }
            back(it)
        }
    }

    fun getVoiceTranslation(
            chatId: Long?,
            path: String,
            len: Long,
            back: (msg: String, errno: Int) -> Unit

    ) {
        initToken(len) { token ->
            if (token == "error") {
                back.invoke("", 400)
                return@initToken
            }
            // An empty downloaded file or a failed download only shows a toast, and back is not
            // called on either path.
            FileDownloadUtils.instance.downVoiceFile(path, chatId, { file ->
                if (FileUtils.getFileLength(file) == 0L) {
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_translate_file_abnormal))
                } else {
                    val bs = FileIOUtils.readFile2BytesByChannel(file)
                    if (len < LIMIT_NUM) {
                        statisticsVoice(1)
                        // NO_WRAP keeps line breaks out of the encoded string, while bs.size
                        // passes the raw byte count rather than the encoded length.
                        val s = Base64.encodeToString(bs, Base64.NO_WRAP)
                        BaiduApi.instance.postBauduTranslationServer(token, s, bs.size)
                                .subscribe({ bean ->
                                    makeTranslationMsg(bean, len, back)
                                    LogUtil.e("--------------------$bean")
                                }, {
                                    back.invoke("", 400)
                                })
                    } else {
                        statisticsVoice(2)
                        val s = Base64.encodeToString(bs, Base64.NO_WRAP)
                        BaiduApi.instance.postBaiduVop(token, s, bs.size)
                                .subscribe({ bean ->
                                    makeTranslationMsg(bean, len, back)
                                }, {
                                    back.invoke("", 400)
                                })
                    }
                }
            }, {
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_translate_file_abnormal))
            })
        }
    }

    /**
     * errNo 0 reports the first result, or an empty string if there is none, with errno 0; any
     * other errNo reports 400.
     */
    private fun makeTranslationMsg(bean: BeanBaiduT, len: Long, back: (msg: String, errno: Int) -> Unit) {
        if (bean.errNo == 0)
            if (bean.result.isNotEmpty())
                back(bean.result[0], 0)
            else
                back("", 0)
        else {
            // 3302: token rejected, drop the cached one and fetch a new one
            if (bean.errNo == 3302) {
                if (len < LIMIT_NUM)
                    serverToken = ""
                else
                    proToken = ""
                // The empty callback only refills the cache; the current request still reports 400
                // below.
                initToken(len) { msg: String ->
                }
            }
            back.invoke("", 400)
        }
    }

    fun getLocalTranslation(
            path: String,
            len: Long,
            back: (msg: String, errno: Int) -> Unit
    ) {
        // The flow matches getVoiceTranslation but skips the download: a missing or empty file at
        // path only shows a toast.
        initToken(len) { token ->
            if (token == "error") {
                back("", 400)
                return@initToken
            }
            val file = File(path)
            if (FileUtils.getFileLength(file) == 0L) {
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_translate_file_abnormal))
            } else {
                val bs = FileIOUtils.readFile2BytesByChannel(file)
                if (len < LIMIT_NUM) {
                    statisticsVoice(3)
                    val s = Base64.encodeToString(bs, Base64.NO_WRAP)
                    BaiduApi.instance.postBauduTranslationServer(token, s, bs.size)
                            .subscribe({ bean ->
                                makeTranslationMsg(bean, len, back)
                                LogUtil.e("--------------------$bean")
                            }, {
                                back.invoke("", 400)
                            })
                } else {
                    statisticsVoice(4)
                    val s = Base64.encodeToString(bs, Base64.NO_WRAP)
                    BaiduApi.instance.postBaiduVop(token, s, bs.size)
                            .subscribe({ bean ->
                                makeTranslationMsg(bean, len, back)
                            }, {
                                back.invoke("", 400)
                            })
                }
            }
        }
    }

    /**
     * Receives 1 or 2 for downloaded short or long clips and 3 or 4 for local short or long clips.
     */
    fun statisticsVoice(type: Int) {
    }

    companion object {
        /**
         * Returns the same lazily created instance as instance.
         */
        @JvmStatic fun getInstance() = instance
        /**
         * Values of len below 59 use serverToken and postBauduTranslationServer; values of 59 and
         * above use proToken and postBaiduVop.
         */
        val LIMIT_NUM = 59
        @get:JvmName("instance")
        val instance by lazy { VoiceTranslationUtils() }
    }

}
