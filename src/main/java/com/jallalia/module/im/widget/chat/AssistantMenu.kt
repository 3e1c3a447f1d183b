/*
 * Inflates a menu layout into this LinearLayout and wires up its three buttons. One calls
 * SystemNotificationAccount.sendCustomerPhone, one clears the unread badge and then opens the
 * customer service chat, and one goes to a help-center route. setUnreadItem controls the tv_unread
 * badge.
 */
package com.jallalia.module.im.widget.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import org.jetbrains.anko.startActivity

class AssistantMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_assistant_menu, this)
        initClick()
    }



    private fun initClick() {
        findViewById<TextView>(R.id.btnCall).setOnClickListener {
            SystemNotificationAccount.sendCustomerPhone()
        }

        findViewById<TextView>(R.id.btnService).setOnClickListener {
            // The badge is hidden and zeroed before the chat opens.
            setUnreadItem(0)
            context.startActivity<CustomerServiceChatActivity>()
        }

        findViewById<TextView>(R.id.btnHelp).setOnClickListener {
            AroUtils.goActivity("/user/help_center")
        }
    }

    private fun showServiceDialog() {
    }

    fun setUnreadItem(number:Int){
        // Any non-zero count, negative ones included, shows the badge, and zero hides it; for
        // example, 3 shows "3".
        if (number!=0){
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_unread).visibility = View.GONE
        }
        // The text is set in both branches, so a hidden badge still holds "0".
        findViewById<TextView>(R.id.tv_unread).text = number.toString()
    }
}
