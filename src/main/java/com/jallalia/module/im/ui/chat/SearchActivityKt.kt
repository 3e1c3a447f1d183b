/*
 * Extra type values that the search activity compares against.
 */
package com.jallalia.module.im.ui.chat

const val SEARCH_FROM_CONTACTS = "Contacts"
const val SEARCH_FROM_MESSAGE = "Message"
