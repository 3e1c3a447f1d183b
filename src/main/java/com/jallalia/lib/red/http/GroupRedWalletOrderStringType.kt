/*
 * Gson type token capturing the BeanMoWalletOrder Type for use with fromJson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoWalletOrder

class GroupRedWalletOrderStringType : TypeToken<BeanMoWalletOrder>() {}
