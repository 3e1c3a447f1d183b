/*
 * Exposes methods to JavaScript running in a Tencent X5 WebView, with results going back either as
 * return values or through loadJs from BaseWebJs. userInfo returns the logged-in user's fields as
 * JSON. The two share methods each parse a JSON string, despite the parameter name url, into a
 * BeanSMShare: one hands its text and link to ShareUtils, the other draws a poster bitmap with a
 * QR code of the link and shares that image. sign sends a signature back by calling the page's
 * callBackSign function.
 */
package com.jallalia.module.im.ui.web.utlis

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.webkit.JavascriptInterface

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.jallalia.lib.base.utils.DDSignUtils
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.red.bean.BeanSMShare
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.open.utils.BaseWebJs
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.Utils
import com.tencent.smtt.sdk.WebView

/**
 * 省钱交互方法
 */
class SaveMoneyInterface(val activity: Activity, webView: WebView) : BaseWebJs(webView) {

    @JavascriptInterface
    fun userInfo(): String {
        // Every key is always present: a missing user, account or token becomes an empty string
        // rather than a null value.
        val map = HashMap<String, String?>()
        map["userId"] = UserInfoUtils.getInstance().getUserId()?.toString() ?: ""
        map["account"] = UserInfoUtils.getInstance().getUserInfo()?.getAccount() ?: ""
        map["token"] = UserInfoUtils.getInstance().getTokenId() ?: ""
        map["username"] = UserInfoUtils.getInstance().getUserInfo()?.getNickname() ?: ""
        // An empty string is returned if JsonUtils yields null, so JavaScript always receives a
        // string.
        return JsonUtils.toJsonData(map) ?: ""
    }

    /**
     * 微信分享,分享的类型为网页
     */
    @JavascriptInterface
    fun shareWechat(url: String) {
        LogUtil.d("-share---------$url")
        // Empty input skips parsing, and malformed JSON is caught and logged, so both cases give
        // null and no share dialog opens.
        val data: BeanSMShare? = if (url.isEmpty()) null else try {
            Gson().fromJson(url, BeanSMShare::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (data != null) {
            ShareUtils(activity).setContent(data.getDescription()).setTitle(data.getTitle()).setWebUrl(data.getUrl()).show()
        }
    }

    /**
     * 微信分享,分享的类型为图片
     */
    @JavascriptInterface
    fun shareWechatCircle(url: String) {
        // Same parsing as shareWechat: empty or malformed JSON makes the whole method do nothing.
        val data: BeanSMShare? = if (url.isEmpty()) null else try {
            Gson().fromJson(url, BeanSMShare::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (data != null) {
            //生成二维码并拼装图片
            val width = DensityUtil.getScreenWidth(activity)
            val height = DensityUtil.getScreenHeight(activity)
            // 图片
            val icon =
                ContextCompat.getDrawable(activity, com.jallalia.module.login.R.drawable.icon_savemoney_qr_share)
            val qrBitmap = QrCodeUtils.syncEncodeQRCode(data.getUrl(), 250)
            //先生成背景图片
            val poster = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(poster)
            canvas.drawColor(Color.parseColor("#ff5f29"))
            val iconRect = Rect()
            iconRect.left = 0
            iconRect.right = width
            iconRect.top = 0
            // The icon is stretched to the full width at its intrinsic height. A null drawable
            // gives a zero-height rect.
            iconRect.bottom = icon?.intrinsicHeight ?: 0
            canvas.drawBitmap(ImageUtils.drawable2Bitmap(icon), null, iconRect, Paint())

            val qrBorderRect = Rect()
            // The white border extends 10dp past the QR image on every side. With a 250 px QR
            // bitmap, a 1080 px width and 3x density, it spans x 385..695.
            qrBorderRect.left = width / 2 - qrBitmap.width / 2 - DensityUtil.dp2px(activity, 10)
            qrBorderRect.right = width / 2 + qrBitmap.width / 2 + DensityUtil.dp2px(activity, 10)
            qrBorderRect.bottom = height - DensityUtil.dp2px(activity, 100) + DensityUtil.dp2px(activity, 10)
            qrBorderRect.top = height - DensityUtil.dp2px(activity, 100) - qrBitmap.height - DensityUtil.dp2px(activity, 10)
            canvas.drawRect(qrBorderRect, Paint().apply {
                color = Color.WHITE
            })

            // The QR code is centred horizontally with its bottom 100dp above the poster bottom.
            // At 1920 px height and 3x density, the rect is y 1370..1620 and x 415..665.
            val src = Rect()
            src.left = width / 2 - qrBitmap.width / 2
            src.right = width / 2 + qrBitmap.width / 2
            src.bottom = height - DensityUtil.dp2px(activity, 100)
            src.top = height - DensityUtil.dp2px(activity, 100) - qrBitmap.height
            canvas.drawBitmap(qrBitmap, null, src, Paint())

            val paint = Paint().apply {
                color = Color.WHITE
                textSize = DensityUtil.dp2px(activity, 16f).toFloat()
                //抗锯齿
                isAntiAlias = true
            }
            val text1 = Utils.getContext().getString(com.jallalia.module.im.R.string.im_long_press_to_identify)
            val text2 = Utils.getContext().getString(com.jallalia.module.im.R.string.im_add_me_invite)
            val text1Bounds = Rect()
            paint.getTextBounds(text1, 0, text1.length, text1Bounds)
            val text2Bounds = Rect()
            paint.getTextBounds(text2, 0, text2.length, text2Bounds)
            // Text y values are baselines. text2 sits 30dp above the bottom, and text1 sits above
            // it by text2's measured height plus 3dp.
            val h2 = height.toFloat() - DensityUtil.dp2px(activity, 30)
            val h = h2 - text2Bounds.height() - DensityUtil.dp2px(activity, 3)
            // Each x subtracts half the measured text width from the centre, which centres the
            // line horizontally.
            canvas.drawText(text2, 0, text2.length, (width / 2 - text2Bounds.width() / 2).toFloat(), h2, paint)
            canvas.drawText(text1, 0, text1.length, (width / 2 - text1Bounds.width() / 2).toFloat(), h, paint)
            // The finished poster bitmap is passed to ShareUtils as image content with type 2.
            ShareUtils(activity).setImgBitmap(poster).setType(2).show()
        }
    }

    @JavascriptInterface
    fun sign(data: String) {
        // The raw data is signed with DDSignUtils and injected as a single-quoted string argument
        // to the page's callBackSign.
        loadJs("javascript:callBackSign('" + DDSignUtils.sign("YOUR_SIGN_KEY", data) + "')")
    }

}
