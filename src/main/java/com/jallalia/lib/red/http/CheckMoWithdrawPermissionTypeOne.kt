/*
 * Captures the BeanBase type in a Gson TypeToken for deserialization.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class CheckMoWithdrawPermissionTypeOne: TypeToken<BeanBase>()
