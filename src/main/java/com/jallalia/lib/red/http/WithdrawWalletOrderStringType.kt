/*
 * Gson type token capturing the BeanMoWalletOrder Type for deserializing decoded strings.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class WithdrawWalletOrderStringType : TypeToken<BeanMoWalletOrder>() {}
