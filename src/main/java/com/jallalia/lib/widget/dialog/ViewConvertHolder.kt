package com.jallalia.lib.widget.dialog

/**
 * The holder passed to ViewConvertListener.convertView, under the name some callers use.
 */
typealias ViewConvertHolder = ViewHolder
