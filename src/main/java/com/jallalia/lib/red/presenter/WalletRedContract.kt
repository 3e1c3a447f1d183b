/*
 * Wallet red-record view callbacks. Every method except renderRedRecordDeleted has an empty
 * default body, so an implementer overrides only what its screen needs.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.lib.red.bean.BeanWalletRed

interface WalletRedContract {
    interface View : BaseView {

        fun renderMoneyCount(total: Int, count: Int) {
        }

        fun renderWalletRedList(msg: List<BeanWalletRed>) {
        }

        fun renderWalletRedFail(msg: String) {
        }

        fun renderRedRecordDeleted(redId: Long?, allDel: Boolean = false)
    }
}
