/*
 * Represents List<BeanHorn> as a reflective Type object that Gson can parse into.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanHorn

class GetLiangSearchListZstdType : TypeToken<List<BeanHorn>>()
