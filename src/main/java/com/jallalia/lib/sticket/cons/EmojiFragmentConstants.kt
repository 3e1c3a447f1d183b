/*
 * Groups integer codes for where the emoji fragment was opened from, in an annotation that is kept
 * only in source and can be used on functions, fields and parameters.
 */
package com.jallalia.lib.sticket.cons

@kotlin.annotation.Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class EmojiFragmentConstants {
    companion object{
        const val FROM_CHAT=0
        const val FROM_CIRCLE_POST=1324
        const val FROM_GROUP_SEND=10930
        const val FROM_KEFU=10086
    }
}
