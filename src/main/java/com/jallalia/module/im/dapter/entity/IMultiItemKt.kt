/*
 * Integer view types, from 0 to 9, for the search list rows. Each section, label, "more" row or
 * result kind has its own value.
 */
package com.jallalia.module.im.dapter.entity

/**
 * Item types used by the search lists
 */
const val SEARCH_SPACE = 0
const val SEARCH_LABEL = 1
const val SEARCH_MORE = 2
const val SEARCH_GROUP = 3
const val SEARCH_CONTACT = 4
const val SEARCH_CONVERSATION = 5
const val SEARCH_OWNER = 6
const val SEARCH_OWNER_CONVERSATION = 7
const val SEARCH_SECRET_CONVERSATION = 8
const val SEARCH_TIP = 9
