/*
 * Wraps any data with a fixed view type and a mutable checked flag.
 */
package com.jallalia.module.im.dapter.entity

class Item<K>(var data: K, val type: Int) : IMultiItem {
    var isCheck: Boolean = false

    override val itemType: Int
        get() = type
}
