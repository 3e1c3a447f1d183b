package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.BeanOfflineTime

/**
 * Accepts a nullable offline time range and does nothing with it.
 */
private val keepUpdateTimeCallBack: (time: BeanOfflineTime?) -> Unit =
    {
    }
