/*
 * Formats the localized save-directory string with the cache helper's current image save path and
 * shows it as a toast.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil

/** 图片保存完成后，提示图片的保存目录。 */
internal fun ChatLongPopup.showSaveImagePathToast() {
    val string: String =
        context.getString(
            R.string.im_save_in_directory,
            SDCacheHelper.getInstance().saveImagePath,
        )
    ToastUtil.showShort(string)
}
