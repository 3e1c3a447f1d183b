/*
 * Maps special message kinds to integer codes; serialize yields the code and deserialize goes
 * through convert.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMSpecialType(
    var type: Int
) : GsonEnum<IMSpecialType> {
    Moment(10001),//朋友圈通知
    NONE(0);

    companion object {
        fun convert(type: Int): IMSpecialType? {
            // Unknown codes fall back to NONE, which also owns code 0.
            return values().firstOrNull { it.type == type } ?: NONE
        }
    }
    override fun serialize(): Int {
        return type;
    }

    override fun deserialize(jsonEnum: Int): IMSpecialType? {

        return convert(jsonEnum);
    }
}
