/*
 * Mutable holder for one wallet entry: title, icon pair, link, type, rank, click and status
 * values.
 */
package com.jallalia.lib.red.bean

data class BeanWalletItem(var advertType: Int = 0,var isShowNew: Boolean = false,var id: Int = 0,var title: String? = null,var icon: String? = null, var dark_icon: String? = null, var type: Int = 0,var url: String? = null, var rank: Int = 0,var click: Int = 0, var status: Int = 0)
