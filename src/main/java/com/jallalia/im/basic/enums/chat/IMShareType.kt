/*
 * Maps four share kinds to integer codes; serialize yields the code and deserialize resolves it
 * through convert.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMShareType(
    var type: Int
) : GsonEnum<IMShareType> {
    Web(100),//普通网页分享
    Image(101),//图片海报分享
    WeChatAd(103),//wechat广告分享
    WeChatCircleAd(104);//wechat朋友圈广告分享


    companion object {
        /**
         * Unmatched codes such as 102 return null, because no fallback entry exists.
         */
        fun convert(type: Int): IMShareType? {
            return values().firstOrNull { it.type == type }
        }
    }
    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMShareType? {
        return convert(jsonEnum);
    }
}
