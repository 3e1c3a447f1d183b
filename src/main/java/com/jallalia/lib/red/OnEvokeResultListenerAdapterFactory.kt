/*
 * Singleton factory that builds a new OnEvokeResultListenerAdapter each time it is invoked.
 */
package com.jallalia.lib.red

internal object OnEvokeResultListenerAdapterFactory : () -> OnEvokeResultListenerAdapter {
    override fun invoke(): OnEvokeResultListenerAdapter {
        return OnEvokeResultListenerAdapter()
    }
}
