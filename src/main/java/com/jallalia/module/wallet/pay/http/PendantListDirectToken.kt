/*
 * Gson type token for reading a list of BeanPendant.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanPendant

class PendantListDirectToken : TypeToken<List<BeanPendant>>()
