/*
 * Keeps the bar's letters in step with a RecyclerView whose adapter implements IndexAdapter, and
 * turns a touched letter into a scroll. setupWithRecycler stores the list and registers an
 * observer so that every change to the adapter rebuilds the letters. It also installs the touch
 * listener. readLetters walks every item and keeps each non-empty index once, in the order first
 * met, so the bar's order follows the list's order.
 */
package com.jallalia.lib.widget.contact

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A side bar tied to a RecyclerView whose adapter is an IndexAdapter: its letters are the items'
 * indexes, and touching one scrolls the list to the first item under it.
 */
class ZSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SideBar(context, attrs, defStyleAttr) {

    private var recyclerView: RecyclerView? = null

    /**
     * Every kind of adapter change rebuilds the whole letter list.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            readLetters()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            readLetters()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            readLetters()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            readLetters()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            readLetters()
        }
    }

    /**
     * The observer is unregistered before it is registered, so calling this again for the same
     * adapter never registers it twice. RecyclerView throws IllegalStateException when the
     * observer is not yet registered, and that exception is ignored.
     */
    fun setupWithRecycler(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        recyclerView?.adapter?.let {
            try {
                it.unregisterAdapterDataObserver(dataObserver)
            } catch (e: IllegalStateException) {
            }
            it.registerAdapterDataObserver(dataObserver)
            readLetters()
        }
        setOnTouchingLetterChangedListener { s ->
            val rv = this.recyclerView ?: return@setOnTouchingLetterChangedListener
            val adapter = rv.adapter ?: return@setOnTouchingLetterChangedListener
            if (adapter !is IndexAdapter) return@setOnTouchingLetterChangedListener
            // Linear search for the first item with the touched index. LinearLayoutManager's
            // offset 0 puts that item at the top; other layout managers only scroll it into view.
            for (i in 0 until adapter.itemCount) {
                if (adapter.getItem(i).getIndex() == s) {
                    val lm = rv.layoutManager
                    if (lm is LinearLayoutManager) lm.scrollToPositionWithOffset(i, 0) else rv.scrollToPosition(i)
                    break
                }
            }
        }
    }

    private fun readLetters() {
        val adapter = recyclerView?.adapter
        // An adapter that is not an IndexAdapter leaves the letters unchanged.
        if (adapter !is IndexAdapter) return
        letters.clear()
        for (i in 0 until adapter.itemCount) {
            val index = adapter.getItem(i).getIndex()
            if (index.isNotEmpty() && !letters.contains(index)) letters.add(index)
        }
        invalidate()
    }
}
