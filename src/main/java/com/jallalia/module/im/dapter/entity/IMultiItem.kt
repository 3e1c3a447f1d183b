/*
 * Gives list entries an integer view type that adapters use to choose a row layout.
 */
package com.jallalia.module.im.dapter.entity

interface IMultiItem {
    val itemType: Int
}
