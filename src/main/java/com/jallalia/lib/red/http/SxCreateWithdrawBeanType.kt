package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSX

/**
 * Keeps BeanSX readable at runtime for Gson: the withdrawal order (token and request id) that the
 * handler passes on.
 */
class SxCreateWithdrawBeanType : TypeToken<BeanSX>()
