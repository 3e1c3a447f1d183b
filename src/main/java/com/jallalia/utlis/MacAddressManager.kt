/*
 * Reads the hardware address of the interface named wlan0 as colon-separated hex.
 */
package com.jallalia.utlis

import android.content.Context
import java.net.NetworkInterface

/**
 * The MAC address of the Wi-Fi interface.
 */
object MacAddressManager {

    /**
     * Returned when wlan0 is absent, has no address, or reading fails.
     */
    private const val UNKNOWN = "02:00:00:00:00:00"

    @JvmStatic
    fun getAdresseMAC(context: Context): String {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", true) }
                ?.hardwareAddress
                ?.joinToString(":") { String.format("%02X", it) }
                ?: UNKNOWN
        } catch (e: Exception) {
            UNKNOWN
        }
    }
}
