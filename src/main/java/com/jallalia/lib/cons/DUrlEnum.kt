/*
 * Maps integer ip types to named entries, with NONE for unknown types.
 */
package com.jallalia.lib.cons

/**
 * ip 类型
 */
enum class DUrlEnum(var type: Int) {
    short(1) ,
    alipay(2) ,
    offline(3) ,
    openApi(4) ,
    ourPay(5) ,
    newPay(6) ,
    socket(7) ,
    analysis(8) ,
    saveMoney(9) ,
    // 节省省流量
    longService(10) ,
    unite(11),
    webShort(12),
    gs(13),
    NONE(9999);

    companion object {
        /**
         * Linear scan over values; an unmatched type, e.g. 0, returns NONE (9999) instead of
         * throwing.
         */
        fun convert(type: Int): DUrlEnum {
            for (value in values()) {
                if (value.type == type) {
                    return value
                }
            }

            return NONE
        }
    }
}
