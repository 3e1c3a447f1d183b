/*
 * Gson type token that supplies the generic Type of BeanMoWalletOrder for deserialization.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class GroupRedWalletOrderJsonType : TypeToken<BeanMoWalletOrder>() {}
