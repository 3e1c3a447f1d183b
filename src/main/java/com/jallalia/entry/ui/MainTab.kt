/*
 * Defines the three main screen tabs. Each tab pairs a title string resource, an unselected icon,
 * a selected icon and the fragment class shown for that tab. The declaration order is
 * CONVERSATION, CONTACT, MINE, so each tab's ordinal follows that order.
 */
package com.jallalia.entry.ui

import com.jallalia.entry.R
import com.jallalia.module.contacts.ui.ContactFragment
import com.jallalia.module.im.ui.chat.ConversationFragment
import com.jallalia.module.user.ui.UserFragment

/**
 * The clazz field is typed Class<*>, so it accepts any class, and the caller must create the
 * fragment from it.
 */
enum class MainTab(
    val title: Int,
    val icon: Int,
    val selectedIcon: Int,
    val clazz: Class<*>
) {
    CONVERSATION(R.string.home_conversation_tab, R.drawable.tab_icon_message_default,R.drawable.tab_icon_message_select, ConversationFragment::class.java),
    CONTACT(R.string.home_contact_tab, R.drawable.tab_icon_txl_default, R.drawable.tab_icon_txl_select, ContactFragment::class.java),
    MINE(R.string.home_setting_tab,R.drawable.tab_icon_my_default, R.drawable.tab_icon_my_select, UserFragment::class.java);

}
