/*
 * Turns a success callback into back(true, "") with an empty message, ignoring both received
 * arguments.
 */
package com.jallalia.lib.red

import com.jallalia.lib.bean.BeanBase

class UpdateWalletSuccessHandler(private val back: (Boolean, String) -> Unit) :
    (BeanBase?, String) -> Unit {

    override fun invoke(p1: BeanBase?, p2: String) {
        back(true, "")
    }

}
