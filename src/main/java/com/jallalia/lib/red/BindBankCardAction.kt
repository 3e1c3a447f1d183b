/*
 * Works as a no-argument action, such as a dialog confirm listener, that opens the bank screen
 * from the given activity with extraType set to 3.
 */
package com.jallalia.lib.red

import androidx.fragment.app.FragmentActivity

import com.jallalia.lib.red.ui.mowallet.bank.MyBankActivity

import org.jetbrains.anko.internals.AnkoInternals

internal class BindBankCardAction(private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        AnkoInternals.internalStartActivity(activity, MyBankActivity::class.java, arrayOf("extraType" to 3))
    }
}
