package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.BeanOfflineTag

/**
 * 按照时间排序
 */
class OfflineMsgBySingleComparator : Comparator<BeanOfflineTag> {
    /**
     * compareValues sorts ascending, so the earliest date comes first.
     */
    override fun compare(o1: BeanOfflineTag, o2: BeanOfflineTag): Int {
        return compareValues(o1.date, o2.date)
    }
}
