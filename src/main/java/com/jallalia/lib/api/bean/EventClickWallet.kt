/*
 * Event carrying a mutable flag for showing the wallet badge.
 */
package com.jallalia.lib.api.bean

data class EventClickWallet(var showBadge: Boolean)
