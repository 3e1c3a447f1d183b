/*
 * Media history view callbacks: a first page, then further pages, with asc passed back as given.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.presenter.view.BaseView

interface ChatImageHistoryContract {
    interface View :BaseView{
        fun renderImageFirst(list:List<IMBeanMessage>)
        fun renderImageNext(list:List<IMBeanMessage>,asc:Boolean)
    }
}
