/*
 * Pairs an AuthType with an optional callback that receives a success flag and error text.
 */
package com.jallalia.lib.red.interface_

import com.fenretix.sdk.wepay.interfaces.AuthType

class EvokeCallBack(
    val name: AuthType,
    val callBack: ((status: Boolean, err: String?) -> Unit)? = null
)
