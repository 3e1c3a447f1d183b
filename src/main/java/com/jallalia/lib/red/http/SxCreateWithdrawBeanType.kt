package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

/**
 * Keeps String readable at runtime for Gson: the withdrawal order text the handler passes on.
 */
class SxCreateWithdrawBeanType : TypeToken<String>()
