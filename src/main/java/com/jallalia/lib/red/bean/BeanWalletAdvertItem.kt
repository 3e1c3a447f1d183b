/*
 * Holds one wallet advert entry with light and dark icons, title, link, rank, type and status.
 */
package com.jallalia.lib.red.bean

data class BeanWalletAdvertItem(
    val click: Int,
    val dark_icon: String,
    val icon: String,
    val id: Int,
    val rank: Int,
    val status: Int,
    val title: String,
    val type: Int,
    val url: String
)
