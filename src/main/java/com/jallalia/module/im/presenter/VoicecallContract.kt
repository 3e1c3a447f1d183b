/*
 * Declares the callbacks a voice-call screen receives for the package menu, ordering, bills and
 * call records, with each success paired with a failure callback that carries no detail.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.im.basic.bean.BeanVoicecallMenu
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem
import com.jallalia.lib.framework.presenter.view.BaseView

interface VoicecallContract {

    /**
     * All methods default to empty bodies, so a screen that omits an override drops that result
     * without any error.
     */
    interface View : BaseView {

        //套餐列表
        fun renderMenuList(bean: BeanVoicecallMenu) {}

        //获取套餐列表失败
        fun renderMenuListFail() {}

        //下单成功
        fun orderSuccess() {}

        //下单失败
        fun orderFail() {}

        //套餐账单
        fun renderVoicecallBills(list: List<BeanVoicecallBillItem>) {}

        //获取套餐账单失败
        fun renderVoicecallBillsFail() {}

        //通话记录
        fun renderVoicecallRecords(list: List<BeanVoicecallRecordItem>) {}

        //获取通话记录失败
        fun renderVoicecallRecordsFail() {}
    }
}
