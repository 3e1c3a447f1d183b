package com.jallalia.lib.cons

/**
 * Failure of a request: the error code, its message and the data that came with it.
 */
interface IRequestErrorCallback : (Int, String, Any) -> Unit {
    override fun invoke(errCode: Int, errMsg: String, data: Any)
}
