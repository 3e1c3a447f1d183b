/*
 * Gives Gson the runtime type of a nullable BeanSxBill through subclassing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxBill

class SxWithdrawQueryType : TypeToken<BeanSxBill?>() {

}
