package com.jallalia.lib.im.offline

import com.jallalia.lib.bean.BeanBase
import com.tencent.mars.xlog.Mloger

/**
 * On a login notification, logs it and sets hasLoginStep to false on the manager.
 */
private fun IMOfflineManager.getLoginNotification(): (BeanBase) -> Unit = {
    Mloger.d("loginNotification :$it")
    hasLoginStep = false
}
