package com.jallalia.lib.widget.contact

/**
 * An adapter whose items carry their index letter (see ZSideBar).
 */
interface IndexAdapter {
    fun getItem(position: Int): Indexable
}
