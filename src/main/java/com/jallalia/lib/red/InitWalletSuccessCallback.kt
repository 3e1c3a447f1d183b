/*
 * Records a successful wallet init with status 200 when the info's upgrade flag is true and 1
 * otherwise, stores the info, and reports true.toInt().
 */
package com.jallalia.lib.red

import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.utils.WalletInfoUtils

internal class InitWalletSuccessCallback(private val res: ((Int) -> Unit)?) : (BeanSXWalletInfo?, String) -> Unit {
    override fun invoke(info: BeanSXWalletInfo?, msg: String) {
        // When info is null it is handled as a failure: status 0 and res gets false.toInt().
        if (info != null) {
            WalletInfoUtils.getInstance()
                .walletStatus =
                if (info.upgrade.toBoolean()) 200 else 1
            WalletInfoUtils.getInstance().recordSXWalletData(info)
            res?.invoke(true.toInt())
        } else {
            // Code 0 matches none of the failure handler's special cases, so no toast is shown and
            // no 201 or 401 status is set.
            InitWalletFailCallback(res)(0, msg, null)
        }
    }
}
