/*
 * Tells whether the active network offers internet, optionally showing a toast when it doesn't.
 */
package com.jallalia.utlis

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Whether the device is online.
 */
object NetworkUtil {

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // No connectivity service, no active network or no capabilities each give false.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        // Only the INTERNET capability is checked.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** As isNetworkAvailable, telling the user when there is no network. */
    @JvmStatic
    fun networkAvailableHint(): Boolean {
        val available = isNetworkAvailable()
        // The toast goes through ToastUtil with the app's "network unavailable" string.
        if (!available) ToastUtil.showShort(Utils.getContext().getString(R.string.utils_network_unavailable))
        return available
    }
}
