package com.jallalia.lib.cons

import com.jallalia.lib.bean.BeanSassEntrance
import com.tencent.mars.xlog.Mloger

/**
 * Success callback for the SaaS entrance request: it logs the returned entrance and records it
 * through HttpCons.
 */
object SassEntranceSuccessHandler : (BeanSassEntrance) -> Unit {
    override fun invoke(entrance: BeanSassEntrance) {
        Mloger.d("getSassEntrance success data:${entrance}")
        HttpCons.recordSassEntrance(entrance)
    }

}
