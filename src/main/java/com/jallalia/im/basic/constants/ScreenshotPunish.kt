/*
 * Marks fields, parameters and functions whose integer value should be one of the companion's
 * modes: close 0, immediately 1, ask 2.
 */
package com.jallalia.im.basic.constants

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER,AnnotationTarget.FUNCTION)
annotation class ScreenshotPunish {
    /**
     * Because of SOURCE retention, the annotation is dropped after compilation and is never
     * readable at runtime.
     */
    companion object{
        //关闭
        const val CLOSE = 0
        //立即
        const val IMMEDIATELY = 1
        //询问
        const val ASK = 2
    }
}
