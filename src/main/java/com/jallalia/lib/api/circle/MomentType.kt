/*
 * Maps moment content kinds to Int codes; through GsonEnum, serialize writes the code and
 * deserialize reads it back with convert.
 */
package com.jallalia.lib.api.circle

import com.jallalia.lib.api.GsonEnum

/**
 * 朋友圈内容类型
 */
enum class MomentType(val type: Int) : GsonEnum<MomentType> {
    TEXT(1000),
    IMAGE(1001),
    VIDEO(1002),
    NONE(9999);

    override fun serialize() = type
    override fun deserialize(jsonEnum: Int) = convert(jsonEnum)

    companion object {
        // Unknown codes, such as 5, fall back to NONE.
        fun convert(type: Int) = MomentType.values().find { it.type == type } ?: NONE
    }
}
