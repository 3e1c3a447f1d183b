/*
 * Multi-type adapter for custom emojis. EmojiFragment.swapCustomer attaches the delegates that
 * pick each row's view.
 */
package com.jallalia.lib.sticket.ui

import android.app.Activity
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.sticket.bean.EmojiBean

class EmojiCustomerAdapter(context: Activity, list: List<EmojiBean>) : MultiItemTypeAdapter<EmojiBean>(context, list)
