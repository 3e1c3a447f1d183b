/*
 * Two constants with status 1 and 2; valueOf2 maps those ids back, and any other id to null.
 */
package com.jallalia.im.basic.enums.status

enum class EnumGroup(val status: Int = 1) {
    MemberBanNo(1),
    MemberBanYes(2)
    ;

    fun valueOf2(id: Int): EnumGroup? =
        when (id) {
            1 -> MemberBanNo
            2 -> MemberBanYes
            else -> null
        }
}
