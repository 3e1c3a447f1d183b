/*
 * Base for renew workers: register a callback with endJob, then call startMake. Subclasses fill
 * newMsg before reporting success.
 */
package com.jallalia.module.im.send.renew

abstract class IRenew(val msg: String) {

    protected var back: ((Boolean) -> Unit)? = null

    /*把最终修改后的内容赋值*/
    var newMsg: String = ""

    fun endJob(t: (Boolean) -> Unit) {
        back = t
    }

    abstract fun startMake()

}
