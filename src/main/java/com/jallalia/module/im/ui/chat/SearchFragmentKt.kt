/*
 * Shared header rows of type SEARCH_LABEL, one per result section; the same instances are inserted
 * into SearchFragment's list on every rebuild.
 */
@file:JvmName("SearchFragmentKt")

package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_LABEL
import com.jallalia.module.im.dapter.search.SearchLabel

val labelContact = Item(SearchLabel.LABEL_CONTACT, SEARCH_LABEL)
val labelGroup = Item(SearchLabel.LABEL_GROUP, SEARCH_LABEL)
val labelConversation = Item(SearchLabel.LABEL_CONVERSATION, SEARCH_LABEL)
val labelSecretConversation = Item(SearchLabel.LABEL_SECRET_CONVERSATION, SEARCH_LABEL)
