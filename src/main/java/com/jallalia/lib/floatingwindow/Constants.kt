/*
 * Defines the integer codes that tag each floating-window kind (100 to 108), the log tag and the
 * activity class names on which the floating window is hidden. Two extension helpers build on
 * these: one reads the screen metrics from the window manager, and one checks the running activity
 * against the hidden list so callers can decide visibility per activity.
 */
package com.jallalia.lib.floatingwindow

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

//悬浮窗类型
//未知
const val FLOAT_TYPE_UNKNOWN = 100

//关联信息
const val FLOAT_TYPE_KEY = 101

//链接信息
const val FLOAT_TYPE_LINK = 102

//word文档
const val FLOAT_TYPE_WORD = 103

//txt文档
const val FLOAT_TYPE_TXT = 104

//xlsx文档
const val FLOAT_TYPE_XLSX = 105

//ppt文档
const val FLOAT_TYPE_PPT = 106

//pdf文档
const val FLOAT_TYPE_PDF = 107

//显示议价
const val FLOAT_TYPE_SAVE_MONEY = 108

/**
 * Internal log tag, visible only inside this module.
 */
internal const val TAG = "FloatWindow"

/**
 * Fully qualified activity class names matched by exact string, so a subclass or a moved class is
 * not covered; being a public ArrayList, other code can add entries at runtime.
 */
val HIDE_FLOAT_ACTIVITIES =
  arrayListOf(
    "com.jallalia.module.user.ui.AvatarActivity",
    "com.jallalia.module.im.ui.group.GroupIconActivity",
    "com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity",
    "com.luck.picture.lib.PictureSelectorActivity",
    "com.luck.picture.lib.PictureSelectorWeChatStyleActivity",
    "me.kareluo.imaging.IMGEditActivity",
    "com.luck.picture.lib.PictureSelectorPreviewWeChatStyleActivity",
    "com.guoxiaoxing.phoenix.picker.ui.picker.PreviewActivity",
    "com.jallalia.module.im.ui.chat.VideoRecorderActivity",
    "com.jallalia.module.im.ui.favorite.FavoriteDetailActivity",
    "com.jallalia.module.login.ui.login.VerifyActivity",
    "com.jallalia.module.login.ui.QRCodeScanActivity",
    "com.jallalia.module.login.ui.login.LoginActivity",
    "com.jallalia.module.login.ui.pwd.PwdActivity",
    "com.jallalia.module.login.ui.login.RegisterActivity",
    "com.jallalia.module.login.ui.safe.FreezeAccountActivity",
    "com.jallalia.encryptalbum.ui.media.MediaPagerActivity",
    "com.jallalia.oneclicklogin.OneClickActivity",
    "com.jallalia.module.login.ui.register.RegisterInfoActivity",
    "com.jallalia.lib.location.ui.CurrentLocationActivity",
    "com.guoxiaoxing.phoenix.picker.ui.picker.PickerActivity",
    "com.jallalia.module.im.ui.chat.ChatImageActivity",
    "com.jallalia.module.im.ui.chat.VideoActivity",
    "com.jallalia.module.im.ui.chat.ChatImageDestroyActivity",
    "com.jallalia.record_export.RecordActivity",
    "com.yalantis.ucrop.UCropActivity",
    "com.jallalia.module.im.ui.image.ContactAvatarActivity",
    "com.luck.picture.lib.PictureSelectorCameraEmptyActivity",
    "com.qq.e.ads.RewardvideoPortraitADActivity",
    "com.jallalia.module.im.ui.chat.VideoDestroyActivity",
    "com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity",
    "com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity",
    "com.jallalia.module.rtcui.ui.VideoCallActivity",
    "com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity",
  )

/**
 * Fills a fresh DisplayMetrics from the default display on each call, so the values follow the
 * current size and orientation rather than a cached copy.
 */
fun Context.displayMetrics(): DisplayMetrics = DisplayMetrics().also {
  (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
    it
  )
}

/**
 * True only when this activity's own class name equals a listed entry; the lookup is a linear
 * scan.
 */
internal fun Activity.shouldHideFloatingWindow(): Boolean = HIDE_FLOAT_ACTIVITIES.contains(componentName.className)
