/*
 * A fixed tab list in MainTab declaration order, which Java callers reach through
 * MainTabKt.getMainTabs().
 */
@file:JvmName("MainTabKt")

package com.jallalia.entry.ui

val mainTabs = listOf(MainTab.CONVERSATION, MainTab.CONTACT, MainTab.MINE)
