/*
 * The two outcomes of a face authentication request: the returned face info, or an error message.
 */
package com.jallalia.module.user.viewmodel

import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.base.MBaseViewState

sealed class RealAuthState : MBaseViewState() {
    class RealAuthSuss(val data: BeanAuthFaceInfo) : RealAuthState()
    class RealAuthFail(val errMsg: String) : RealAuthState()
}
