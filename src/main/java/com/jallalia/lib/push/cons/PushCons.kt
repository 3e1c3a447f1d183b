/*
 * Names the preferences file and keys that hold push tokens.
 */
package com.jallalia.lib.push.cons

object PushCons{
    const val SP_PUSH = "push"
    const val SP_PUSH_HUAWEI_TOKEN = "huawei_token"
    const val SP_PUSH_GOOGLE_TOKEN = "google_token"
}
