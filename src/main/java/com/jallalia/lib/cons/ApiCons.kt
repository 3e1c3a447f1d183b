/*
 * Holds the WX app id and the GEEK app id and secret as shared constants.
 */
package com.jallalia.lib.cons

object ApiCons {
    const val WX_APPID = "YOUR_WX_APPID" // 从官网获取
    const val GEEK_APPID = "YOUR_GEEK_APPID"// 从官网获取
    const val GEEK_APPSECRET = "YOUR_GEEK_APPSECRET"// 从官网获取
}
