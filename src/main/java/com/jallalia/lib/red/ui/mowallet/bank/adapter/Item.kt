/*
 * Generic wrapper pairing any payload with a fixed row type constant.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

class Item<K>(var data: K, val type: Int) : IMultiItem {
    override fun getItemType(): Int {
        return type
    }
}
