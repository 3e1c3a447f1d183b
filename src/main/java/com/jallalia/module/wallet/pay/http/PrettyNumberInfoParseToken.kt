/*
 * Gson type token for parsing decoded text into one BeanHorn.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanHorn

class PrettyNumberInfoParseToken : TypeToken<BeanHorn>()
