/*
 * Maps two ad share kinds to integer codes; serialize yields the code and deserialize resolves it
 * through convert.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMAdShareType(
    var type: Int
) : GsonEnum<IMAdShareType> {
    WeChatAd(103),//wechat广告分享
    WeChatCircleAd(104);//wechat朋友圈广告分享


    companion object {
        /**
         * Unknown codes return null, because there is no fallback entry.
         */
        fun convert(type: Int): IMAdShareType? {
            return values().firstOrNull { it.type == type }
        }
    }
    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMAdShareType? {
        return convert(jsonEnum);
    }
}
