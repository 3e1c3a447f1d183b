/*
 * Gson type token supplying the BeanMoWalletOrder Type for reading a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class WithdrawWalletOrderJsonType : TypeToken<BeanMoWalletOrder>() {}
