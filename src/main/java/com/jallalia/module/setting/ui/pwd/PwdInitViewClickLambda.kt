/*
 * A function object that shows its string argument as a short toast.
 */
package com.jallalia.module.setting.ui.pwd

import com.jallalia.utlis.ToastUtil

object PwdInitViewClickLambda : Function1<String, Unit> {
    override fun invoke(s: String) {
        ToastUtil.showShort(s)
    }
}
