/*
 * Feeds ContactEntity rows to a RecyclerView, adds sticky letter headers, and lets an index bar
 * jump to a letter. Headers are grouped by the first character of each item's sortLetters. That
 * same character decides the header text: "$" shows the frequent-contacts label, "%" hides the
 * header, and any other character is shown as it is. getPositionForSection maps an index letter
 * back to the first matching list position.
 */
package com.jallalia.im.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.R
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.widget.contact.IndexAdapter
import com.jallalia.lib.widget.contact.expand.StickyRecyclerHeadersAdapter

import java.util.Locale

class ContactAdapter(var context: Context, mDatas: List<ContactEntity>) :
    MultiItemTypeAdapter<ContactEntity>(context, mDatas), IndexAdapter,
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Rows whose sortLetters start with the same character share an id, so they form one header
     * group. For example, "Bob" and "Ben" both map to 'B'.code = 66. An empty sortLetters string
     * throws here.
     */
    override fun getHeaderId(position: Int): Long {
        return getItem(position)
            .sortLetters[0].code.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_contact_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The root of item_contact_header must be a TextView, or this cast fails.
        val view = holder.itemView as TextView
        val s = getItem(position)
            .sortLetters[0].toString()
        when {
            "$" == s -> {
                view.text = StringUtils.getString(R.string.im_frequent_contact)
                view.visibility = View.VISIBLE
            }
            "%" == s -> {
                view.text = ""
                view.visibility = View.GONE
            }
            else -> {
                view.text = s
                view.visibility = View.VISIBLE
            }
        }
    }

    override fun getItem(position: Int): ContactEntity {
        return mDatas[position]
    }

    /**
     * Returns the first row whose uppercased leading sortLetters character equals section, or -1
     * when nothing matches or section is null. For example, with rows "$", "alice", "bob" of other
     * types, 'B' returns 2.
     */
    fun getPositionForSection(section: Char?): Int {
        val count = mDatas.size
        for (i in 0 until count) {
            val contact: ContactEntity = mDatas[i]
            // Rows of type 1 or 6 are never matched by the index, even if their letter fits.
            if (contact.type == 1 ||
                contact.type == 6
            ) {
                continue
            }
            val sortLetters: String = contact.sortLetters
            if (sortLetters.isNotEmpty()) {
                val firstChar: Char = sortLetters.uppercase(Locale.getDefault())[0]
                if (section != null) {
                    return if (firstChar == section) {
                        i
                    } else {
                        continue
                    }
                }
            }
        }
        return -1
    }
}
