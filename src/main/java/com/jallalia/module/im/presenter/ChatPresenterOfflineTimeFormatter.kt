/*
 * Renders an offline span as "start,end", so 10 and 20 give "10,20".
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanOfflineTime

internal val ChatPresenterOfflineTimeFormatter: (it: BeanOfflineTime) -> CharSequence = {
    "${it.startTime},${it.endTime}"
}
