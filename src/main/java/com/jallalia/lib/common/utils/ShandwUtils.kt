/*
 * Builds signed login URLs for the shandw.com auth endpoint from the current user's info, and
 * configures an X5WebView to load them. getShandwUrl maps a page URL to one extra query parameter
 * and passes it to makeShandwUrl. makeShandwUrl assembles the user query, signs it with MD5 over
 * the decoded query plus SHANDW_KEY, then adds the auth prefix and trailing parameters that stay
 * outside the signature. Both builders read UserInfoUtils and server time, and return null when no
 * user info is loaded.
 */
package com.jallalia.lib.common.utils

import android.text.TextUtils
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.EncryptUtils
import com.tencent.smtt.sdk.WebSettings
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

object ShandwUtils {

    const val SHANDW_AUTH_URL = "http://www.shandw.com/auth/?"
    const val SHANDW_KEY = "YOUR_SHANDW_KEY"
    const val SHANDW_CHANNEL = 0

    /**
     * Null input becomes the text "null", because toString is called on the nullable value before
     * UTF-8 form encoding.
     */
    private fun encode(value: Any?): String = URLEncoder.encode(value.toString(), "UTF-8")

    fun getShandwUrl(url: String): String? {
        var shandwUrl: String? = null
        // Index-template pages get sdw_simple=6; a URL matching neither prefix returns null.
        if (url.startsWith("http://www.shandw.com/m/indexTemp/")) {
            shandwUrl = makeShandwUrl("sdw_simple=6")
        } else if (url.startsWith("http://www.shandw.com/mi/game/")) {
            val m = Pattern.compile("\\d+").matcher(url)
            if (m.find()) {
                shandwUrl = makeShandwUrl("gid=${m.group()}")
            }
        }
        return shandwUrl
    }

    fun makeShandwUrl(): String? {
        // Returns null before building anything when no user info is loaded.
        val userInfo = UserInfoUtils.getInstance().userInfo ?: return null
        // openid is the lowercase MD5 hex of the user id, so it stays the same for a given user.
        val openId = EncryptUtils.encryptMD5ToString(UserInfoUtils.getInstance().getUserId().toString()).lowercase()
        // Server time converted from milliseconds to whole seconds.
        val time = TimeUtils.getServerMillis() / 1000
        val builder = StringBuilder().apply {
            append("channel=").append(SHANDW_CHANNEL)
            append("&openid=").append(openId)
            append("&time=").append(time)
            append("&nick=").append(encode(userInfo.nickname))
            append("&avatar=").append(encode(userInfo.userIcon)) // 不能为空
            append("&sex=").append(if (UserInfoUtils.getInstance().isGenderMan) 1 else 2)
            append("&phone=")// 可选 非必需
        }
        // The signature covers the URL-decoded query, so nick and avatar are signed as raw text,
        // with the key appended directly. It must be computed before the auth prefix and the
        // trailing sdw parameters are added, which are not signed.
        val sign = EncryptUtils.encryptMD5ToString(URLDecoder.decode(builder.toString(), "UTF-8") + SHANDW_KEY).lowercase()
        builder.insert(0, SHANDW_AUTH_URL)
        builder.append("&sign=").append(sign)
        builder.append("&sdw_simple=").append(1)
        builder.append("&sdw_id=").append(1)
            .append("&sdw_dl=").append(1)
        val url = builder.toString()
        LogUtil.d("url    ->  $url")
        return url
    }


    fun makeShandwUrl(param: String): String? {
        val userInfo = UserInfoUtils.getInstance().userInfo ?: return null

        val openId = EncryptUtils.encryptMD5ToString(UserInfoUtils.getInstance().getUserId().toString()).lowercase()
        val time = TimeUtils.getServerMillis() / 1000
        val builder = StringBuilder().apply {
            append("channel=").append(SHANDW_CHANNEL)
            append("&openid=").append(openId)
            append("&time=").append(time)
            append("&nick=").append(encode(userInfo.nickname))
            // Unlike the no-argument builder, an empty avatar is replaced by "1" before encoding.
            append("&avatar=")/* 不能为空 */.append(encode(if (TextUtils.isEmpty(userInfo.userIcon)) "1" else userInfo.userIcon))
            append("&sex=").append(if (UserInfoUtils.getInstance().isGenderMan) 1 else 2)
            append("&phone=")// 可选 非必需
        }
        val sign = EncryptUtils.encryptMD5ToString(URLDecoder.decode(builder.toString(), "UTF-8") + SHANDW_KEY).lowercase()
        builder.insert(0, SHANDW_AUTH_URL)
        builder.append("&sign=").append(sign)
        // The caller's param goes last and is not signed; this variant omits sdw_simple=1, so the
        // caller supplies any sdw_simple value itself.
        builder.append("&sdw_id=").append(1)
            .append("&sdw_dl=").append(1)
            .append("&").append(param)

        val ret = builder.toString()
        LogUtil.d("url    ->   $ret")
        return ret
    }

    /**
     * Applies the settings the shandw pages are loaded with: JavaScript, DOM storage, file access,
     * zoom without native controls, wide viewport, multiple windows and on-disk caching.
     */
    fun configWebview(webView: X5WebView) {
        val setting = webView.settings
        setting.savePassword = false
        setting.saveFormData = false
        setting.javaScriptEnabled = true
        setting.setDomStorageEnabled(true)
        setting.allowFileAccess = true//设置可以访问文件
        setting.setSupportZoom(true)//支持缩放
        setting.builtInZoomControls = false//隐藏原生的缩放控件
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        setting.loadWithOverviewMode = true //自适应屏幕
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.pluginState = WebSettings.PluginState.ON
        setting.setSupportMultipleWindows(true)

        //5.0以上开启混合模式加载
        setting.mixedContentMode = 0

        //缓存路径
        val cacheDir = webView.context.filesDir.absolutePath + "/mw_shandw_cache"
        // Database and app cache share one directory under the app's private files dir.
        setting.setDatabasePath(cacheDir)
        setting.setAppCachePath(cacheDir)
        setting.setAppCacheEnabled(true)
        setting.setDatabaseEnabled(true)

        // 设置webview的user agent，去掉MQQBrowser标识
        var userAgentString = setting.userAgentString
        // Strips each MQQBrowser/<version> token together with its trailing space, e.g. "...
        // MQQBrowser/6.2 Mobile" becomes "... Mobile".
        userAgentString = userAgentString.replace("MQQBrowser/\\S* ".toRegex(), "")
        LogUtil.d("userAgentString -> $userAgentString")
        setting.setUserAgent(userAgentString)

        setting.cacheMode = WebSettings.LOAD_DEFAULT            //缓存模式
    }
}
