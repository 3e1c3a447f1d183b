/*
 * Keeps a red-packet status of 1, 2 or 3 as is; any other status value falls back to 1.
 */
package com.jallalia.lib.red.bean

/**
 * Ali 红包状态转换
 * **/
val BeanRedStatusInfo.aliRedStatus: Int
    get() {
        return when (status) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            else -> {
                1
            }
        }
    }
