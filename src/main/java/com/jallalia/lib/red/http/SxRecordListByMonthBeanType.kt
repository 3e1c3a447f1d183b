/*
 * Captures MutableList<BeanSxBill> as a runtime type for Gson list parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxBill

class SxRecordListByMonthBeanType : TypeToken<MutableList<BeanSxBill>>() {

}
