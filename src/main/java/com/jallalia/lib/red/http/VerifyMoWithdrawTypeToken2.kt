/*
 * Second, identical type token whose type describes BeanBase for gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class VerifyMoWithdrawTypeToken2 : TypeToken<BeanBase>() {
}
