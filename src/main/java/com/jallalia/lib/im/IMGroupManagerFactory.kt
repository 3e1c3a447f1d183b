/*
 * Singleton factory; each invocation builds a new IMGroupManager instance.
 */
package com.jallalia.lib.im

object IMGroupManagerFactory : () -> IMGroupManager {
    override fun invoke() = IMGroupManager()
}
