/*
 * Holds what a share needs: title, content, image path, web path, share type and appkey.
 */
package com.jallalia.im.basic.bean

data class BeanAdShareData(
    var title: String,
    var content: String,
    var imagePath: String,
    var webPath: String,
    var shareType: Int,
    var appkey: String
)
