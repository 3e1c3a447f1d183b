/*
 * Shows the error message as a short toast; other arguments are ignored.
 */
package com.jallalia.lib.red

import com.jallalia.utlis.ToastUtil

object AuthFaceErrorToast : (Int, String, Any) -> Unit {
    override fun invoke(ignore: Int, errMsg: String, ignore2: Any) {
        ToastUtil.showShort(errMsg)
    }
}
