/*
 * Clipboard-text handler: check passes when non-empty text contains any feature() string, and
 * doSomething acts on the extracted key.
 */
package com.jallalia.module.im.utils.kouling

import android.text.TextUtils

interface IKouling {
    fun feature(): Array<String>

    fun check(text: String?): Boolean {
        return if(TextUtils.isEmpty(text)){
            false
        } else{
            val pre = feature().firstOrNull{ text?.contains(it) == true }
            pre != null
        }
    }

    fun doSomething(klStr:String)
}
