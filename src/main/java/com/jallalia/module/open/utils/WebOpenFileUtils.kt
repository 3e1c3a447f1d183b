/*
 * Answers a WebView file-input request with an image picker, handing back the chosen images'
 * compressed files as URIs, and signs URLs that start with one fixed prefix. onShowFileChooser()
 * stores the WebView callback and opens the picker once album permission is granted. The host
 * activity must forward onActivityResult(), which answers that callback and then clears it.
 * checkFace8geekUrl() appends a signed query to matching URLs and returns the rest unchanged.
 */
package com.jallalia.module.open.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.EncryptUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.smtt.sdk.ValueCallback
import java.io.File

/**
 * 打开文件，使用选择器
 * @param activity Activity
 */
class WebOpenFileUtils constructor(val activity: Activity) {

    /**
     * Pending callback from the latest onShowFileChooser; cleared after each result so it is
     * answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * WebView 如果有input，则可能执行这个
     */
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        this.filePathCallback = filePathCallback
        openImage()
    }
    /**
     * 使用选择器
     */
    private fun openImage() {
        PermissionHelper.requestAlbumPermission {
            //使用自定义的拍照地址
            val webOpenImagePath = SDCacheHelper.getInstance().getWebOpenImagePath()
            // Picks one item, with preview and camera; camera shots are written to the path
            // SDCacheHelper gives.
            ImagePicker.pick(
                activity,
                ImagePickerConfig(
                    1,
                    enablePreview = true,
                    isCamera = true,
                    outputCameraPath = webOpenImagePath
                )
            )
        }
    }

    /**
     * 使用选择器，选择之后返回
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Results for this request code are read through PictureSelector and mapped from
                // each item's compressPath; an empty selection, any other request code or a
                // cancelled result all deliver null.
                188 -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    // 压缩后的图片
                    val uris = selectList.map { Uri.fromFile(File(it.compressPath)) }.toTypedArray()
                    filePathCallback?.onReceiveValue(if (uris.isEmpty()) null else uris)
                }
                else -> filePathCallback?.onReceiveValue(null)
            }
        } else {
            if (filePathCallback != null)
                filePathCallback!!.onReceiveValue(null)
        }
        filePathCallback = null
    }

    /**
     * 检查face8geek的网址
     */
    fun checkFace8geekUrl(url: String?): String? {
        var trueUrl = url
        // Null, empty and non-matching URLs come back as given.
        if (!TextUtils.isEmpty(url) && url?.startsWith("https://sdkh5.mgmtdecoder.com") == true) {
            trueUrl = getSignUrl(url)
        }
        return trueUrl
    }

    private fun getSignUrl(url: String): String {
        val userInfo = UserInfoUtils.getInstance().getUserInfo()
        // Query carries appid, the user's icon and nickname, the MD5 of the user id and the
        // current time in ms; without user info these fields hold the text null.
        val headerParams = "appid=YOUR_APP_ID&avatar=${userInfo?.userIcon}&nickname=${userInfo?.nickname}&openid=${
            EncryptUtils.encryptMD5ToString(userInfo?.id.toString())
        }&tmp=${System.currentTimeMillis()}"
        val key = "YOUR_SIGN_KEY"
        // sign is the MD5 string of the query with &key= and the key appended; the key itself is
        // never put in the returned URL.
        val headerSign =
            EncryptUtils.encryptMD5ToString("$headerParams&key=$key")
        return "$url?$headerParams&sign=$headerSign"
    }
}
