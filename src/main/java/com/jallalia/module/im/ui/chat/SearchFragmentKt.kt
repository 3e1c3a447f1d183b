@file:JvmName("SearchFragmentKt")

package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.search.SearchLabel

/**
 * Header rows are type 1. As top-level values, every fragment adds these same instances.
 */
val labelContact = Item(SearchLabel.LABEL_CONTACT, 1)
val labelGroup = Item(SearchLabel.LABEL_GROUP, 1)
val labelConversation = Item(SearchLabel.LABEL_CONVERSATION, 1)
val labelSecretConversation = Item(SearchLabel.LABEL_SECRET_CONVERSATION, 1)
