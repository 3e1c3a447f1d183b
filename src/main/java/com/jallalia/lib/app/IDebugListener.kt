/*
 * Callback that receives an activity and returns a Boolean.
 */
package com.jallalia.lib.app

import android.app.Activity

interface IDebugListener {
    fun onDe(mActivity: Activity): Boolean
}
