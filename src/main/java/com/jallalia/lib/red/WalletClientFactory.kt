/*
 * Creates a new WalletClient on every call; no instance is cached.
 */
package com.jallalia.lib.red

object WalletClientFactory : () -> WalletClient {
    override fun invoke(): WalletClient {
        return WalletClient()
    }
}
