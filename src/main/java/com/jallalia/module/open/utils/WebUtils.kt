/*
 * Sorts URLs by scheme: http, https and file URLs return false, and any other URL returns true.
 * Among those others, a URL that starts with a listed prefix is opened in an outside app, but only
 * if an installed activity can handle it. Two helpers test a URL for a host prefix and strip text
 * from a user-agent string.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.tencent.mars.xlog.Mloger

object WebUtils {


    //需要拦截的跳转
    val urlStar = arrayListOf(
        "weixin://wap/pay?",//微信支付
        "weixin",
        "wechat",
        "mqqapi",
        "mqqwpa",
        "alipays:",
        "alipay",
        "taobao",
        "itaobao",
        "tmall",
        "tbopen",
        "eleme",
        "meituanwaimai",
        "imeituan",
        "dianping",
        "mttower",
        "openapp.jdmobile",
        "jd://",
        "pinduoduo",
    )

    /**
     * The result depends only on the scheme, not on whether an app was started.
     */
    fun disWebUrlLoading(
        activity: Activity,
        url: String,
        oriUrl: String = "",
    ): Boolean {

        Mloger.e(url)

        val trimUrl = when {
            url.toLowerCase().startsWith("http://") -> return false
            url.toLowerCase().startsWith("https://") -> return false
            url.toLowerCase().startsWith("file://") -> return false
            else -> url
        }

        val findStart = urlStar.find { star ->
            trimUrl.startsWith(star)
        }

        if (null != findStart) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trimUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The query skips the launch when no activity resolves the intent, and the try still
            // catches a failing start.
            val resolveInfo = activity.packageManager.queryIntentActivities(intent, 0)
            if (resolveInfo.isNotEmpty()) {
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    //是饿了么
    fun checkWebIsEle(
        url: String,
    ): Boolean {
        // This is a case-sensitive prefix test on both schemes.
        return url.startsWith("http://tb.ele.me")
                || url.startsWith("https://tb.ele.me")
    }

    //去掉UA中的TBS标识
    fun changeUAToTBS(ua: String): String {
        // Every occurrence is removed, wherever it sits, so "TBS/1 X" becomes "/1 X".
        return ua.replace("TBS", "")
    }
}
