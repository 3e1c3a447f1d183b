package com.jallalia.lib.widget.contact

/**
 * An item of an indexed list: its index is the section (letter) it is listed under.
 */
interface Indexable {
    fun getIndex(): String
}
