/*
 * Builds the picker's dark, WeChat-like look from fixed values: albumWeChatStyle returns a
 * parameter style of colors, drawables and text sizes, while cropStyle, windowAnimationStyle and
 * uCropConfig each return a settings object for cropping, screen transitions and the crop screen.
 * Every call builds a new object, so a caller may change a result without affecting later calls.
 * The only values shared between calls are the two color fields.
 */
package com.luck.picture.lib.imagepicker

import android.graphics.Color
import com.luck.picture.lib.R
import com.luck.picture.lib.config.UCropOptions
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle

object WeChatPickerConfig {

    /**
     * 纯白色
     */
    val primaryColor: Int = Color.parseColor("#FFFFFF")

    /**
     * Parsed as #AARRGGBB, so alpha 0xE6 (230 of 255) gives a nearly opaque dark color. The same
     * string is parsed again for the preview and original-button text colors below, so changing
     * this field does not change those.
     */
    val primaryBlack = Color.parseColor("#E623242B")

    fun albumWeChatStyle(): PictureParameterStyle {
        return PictureParameterStyle().apply {
            isChangeStatusBarFontColor = false
            isOpenCompletedNumStyle = false
            isOpenCheckNumStyle = true
            pictureStatusBarColor = Color.parseColor("#000000")
            // #99000000 is black at alpha 0x99, 153 of 255 or about 60 percent opaque, drawn in
            // contrast to the fully opaque black status bar above.
            pictureTitleBarBackgroundColor = Color.parseColor("#99000000")
            // The container reuses primaryColor, so changing that field repaints the grid
            // background along with anything else that reads it.
            pictureContainerBackgroundColor = primaryColor
            pictureTitleUpResId = R.drawable.picture_icon_wechat_up
            pictureTitleDownResId = R.drawable.picture_icon_wechat_down
            pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
            pictureLeftBackIcon = R.drawable.ic_album_close
            pictureTitleTextColor = Color.parseColor("#FFFFFF")
            pictureCancelTextColor = Color.parseColor("#FFFFFF")
            pictureRightDefaultTextColor = Color.parseColor("#FFFFFF")
            pictureRightSelectedTextColor = Color.parseColor("#FFFFFF")
            pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg
            pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg
            pictureCheckedStyle = R.drawable.picture_wechat_num_selector
            pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg
            pictureWeChatLeftBackStyle = R.drawable.ic_back_arrow
            pictureBottomBgColor = Color.TRANSPARENT
            pictureCheckNumBgStyle = R.drawable.picture_num_oval
            picturePreviewTextColor = Color.parseColor("#E623242B")
            pictureUnPreviewTextColor = Color.parseColor("#9b9b9b")
            pictureCompleteTextColor = Color.parseColor("#FFFFFF")
            pictureUnCompleteTextColor = Color.parseColor("#E0DBDBDB")
            picturePreviewBottomBgColor = Color.parseColor("#000000")
            pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
            pictureOriginalControlStyle =  R.drawable.picture_original_wechat_checkbox
            pictureOriginalFontColor = Color.parseColor("#E623242B")
            pictureExternalPreviewGonePreviewDelete = true
            pictureNavBarColor = Color.parseColor("#393a3e")
            pictureTitleTextSize = 16
            pictureRightTextSize = 16
        }
    }

    fun cropStyle(pictureStyle: PictureParameterStyle): PictureCropParameterStyle {
        // Passes primaryBlack as the first two arguments and opaque white as the next two.
        return PictureCropParameterStyle(
                primaryBlack,
            primaryBlack,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#FFFFFF"),
            false
        )
    }

    fun windowAnimationStyle(): PictureWindowAnimationStyle {
        return PictureWindowAnimationStyle().apply {
            // A single up-in and down-out pair is given to ofAllAnimation instead of setting each
            // transition separately.
            ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
        }
    }

    fun uCropConfig(): UCropOptions {
        return UCropOptions().apply {
            // Turns on the circular dimmed overlay for the crop screen; no other crop option is
            // changed from its default.
            setCircleDimmedLayer(true)
        }
    }
}
