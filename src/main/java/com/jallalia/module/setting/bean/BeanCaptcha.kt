/*
 * Gson model reading nullable strings from the capitalised keys CaptchaId and Image.
 */
package com.jallalia.module.setting.bean

import com.google.gson.annotations.SerializedName

data class BeanCaptcha(
    @SerializedName("CaptchaId")
    var captchaId: String? = "",
    @SerializedName("Image")
    var image: String? = ""
) {
}
