/*
 * Gson type token for reading a single BeanHorn.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanHorn

class PrettyNumberInfoDirectToken : TypeToken<BeanHorn>()
