/*
 * Callback that takes a BeanBase and does nothing with it.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.bean.BeanBase

internal val ChatPresenterGroupReadCountsIgnored: (BeanBase) -> Unit = {

}
