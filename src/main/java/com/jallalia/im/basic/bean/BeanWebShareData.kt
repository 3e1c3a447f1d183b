/*
 * Carries one web share's title, text, image, link, share type and app key.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMShareType

data class BeanWebShareData(
    var title:String,
    var content:String,
    var imagePath:String,
    var webPath:String,
    var shareType: IMShareType,
    var appkey:String
)
