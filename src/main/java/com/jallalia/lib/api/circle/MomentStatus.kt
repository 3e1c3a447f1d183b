/*
 * Maps two moment states to Long codes, NORMAL as 0 and ABNORMAL as 1.
 */
package com.jallalia.lib.api.circle

enum class MomentStatus (val status:Long){
    NORMAL(0L),
    ABNORMAL(1L)
}
