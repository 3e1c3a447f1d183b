/*
 * Holds share type codes and builds share links: a base address followed by the map's entries as
 * query parameters.
 */
package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger

object ShareCons {

    const val SHARE_TYPE_KEY = "st"

    //分享新闻
    const val TYPE_NEWS = 401

    //分享用户名片
    const val TYPE_SHARE_QR = 402

    //分享网页
    const val TYPE_SHARE_WEB = 403

    const val SHARE_TYPE_NEWS = 401
    const val SHARE_TYPE_QR_USER = 402
    const val SHARE_TYPE_QR_GROUP = 403
    const val SHARE_TYPE_WEB = 404
    const val SHARE_TYPE_INVITE_FRIEND = 405


    /**
     * Gives a query fragment, e.g. 402 gives "st=402".
     */
    fun getShareTypeP(type: Int): String {
        return "$SHARE_TYPE_KEY=$type"
    }

    /**
     * 二维码或者链接的格式
     * */
    fun getShareUrl(map: HashMap<String, Any?>, domain: String? = null): String {
        val buffer = StringBuffer()
        if (!domain.isNullOrEmpty()) {
            buffer.append(domain)
        } else {
            buffer.append(HttpCons.webDownAddr)

        }
        // An empty map yields the bare base address with no "?".
        if (map.size > 0) {
            buffer.append("?")
            // false sorts before true and sortedBy is stable, so "type" and "data" move to the
            // end, with "data" last. Keys id, data, type give id=..&type=..&data=..; other keys
            // keep the HashMap's order.
            val toList = map.toList().sortedBy {
                it.first == "type"
            }.sortedBy {
                it.first == "data"
            }
            Mloger.d("---$toList")
            buffer.append(toList.joinToString("&") {
                "${it.first}=${it.second}"
            })
        }
        Mloger.d("分享的地址   $buffer")

        return buffer.toString()
    }


}
