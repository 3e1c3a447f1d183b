/*
 * Contract for a push backend that PushApp loads reflectively, initialises, and asks for a token.
 */
package com.jallalia.lib.push

import android.content.Context

interface PushProvider {

    fun init(context: Context)

    fun getPushToken(): String?

    fun getPushTokenAsync(callback: (String) -> Unit)
}
