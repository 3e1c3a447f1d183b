/*
 * Forwards a contact name list to the callback's onSuccess, replacing a null list with an empty
 * one.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

class ContactListCallback(
    private val callBack: IMDataCallBack<List<IMBeanContactName>>,
) : (List<IMBeanContactName>?, String) -> Unit {
    override fun invoke(data: List<IMBeanContactName>?, defaultValue: String) {
        callBack.onSuccess(data ?: arrayListOf())
    }
}
