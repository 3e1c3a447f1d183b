/*
 * Gson type token giving the reflected BeanMoWalletOrder Type for string parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class RechargeWalletOrderStringType : TypeToken<BeanMoWalletOrder>() {}
