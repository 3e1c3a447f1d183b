/*
 * Row type constants and the contract the bank list delegates switch on.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

const val ITEM_NORMAL = 0
const val ITEM_FOOT = 1

interface IMultiItem {
    fun getItemType(): Int
}
