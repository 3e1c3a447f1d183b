/*
 * Collects share options through chained setters and, on show, copies the web URL to the clipboard
 * when one is set. Title, content, image path, bitmap and type are stored, but show reads only the
 * URL.
 */
package com.jallalia.lib.common.utils

import android.app.Activity
import android.graphics.Bitmap
import com.jallalia.utlis.ClipboardUtils

class ShareUtils (var activity: Activity) {
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mImgPath: String? = null
    private var mImgBitmap: Bitmap? = null
    private var mType: Int? = null
    private var mUrl: String? = null

    fun setTitle(title: String): ShareUtils {
        mTitle = title
        return this
    }

    fun setContent(content: String): ShareUtils {
        mContent = content
        return this
    }

    fun setImgPath(imgUrl: String?): ShareUtils {
        mImgPath = imgUrl
        return this
    }

    fun setImgBitmap(imgUrl: Bitmap?): ShareUtils {
        mImgBitmap = imgUrl
        return this
    }

    fun setType(type: Int?): ShareUtils {
        mType = type
        return this
    }

    fun setWebUrl(url: String): ShareUtils {
        mUrl = url
        return this
    }

    /**
     * Returns this without storing the value; setInviteSuc, setPlump and setUMShareListener behave
     * the same way, so they only keep a call chain going.
     */
    fun setVipExperience(experience: Int?): ShareUtils {
        return this
    }

    fun setInviteSuc(invite: Boolean?): ShareUtils {
        return this
    }

    fun setPlump(shareMedia: Any?): ShareUtils? {
        return this
    }

    fun setUMShareListener(shareListener: Any?): ShareUtils? {
        return this
    }

    /**
     * Both parameters are unused; nothing happens when the URL is null or empty.
     */
    fun show(maidian: Boolean = false, umeng: Int = -1) {
        if (!mUrl.isNullOrEmpty()) {
            ClipboardUtils.copyText(mUrl)
        }
    }

    companion object {
        const val SHARE_TYPE_IMG = 2
    }

}
