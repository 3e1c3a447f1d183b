/*
 * Resumes a suspended coroutine with true when an offline-message response arrives, ignoring its
 * content; it must fire at most once.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanOfflineRes
import kotlinx.coroutines.CancellableContinuation

internal class ChatPresenterLoadMessageCallback(
    private val coroutineDone: CancellableContinuation<Boolean>
) : (BeanOfflineRes) -> Unit {

    override fun invoke(res: BeanOfflineRes) {
        coroutineDone.resumeWith(Result.success(true))
    }
}
