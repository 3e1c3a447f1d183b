package com.jallalia.lib.cons

/**
 * Result of a request that only reports whether it succeeded, in the form SassConfigHelper and
 * HttpCons pass around as (Boolean) -> Unit.
 */
interface IRequestCallback : (Boolean) -> Unit {
    override fun invoke(proServerInfoSuccess: Boolean)
}
