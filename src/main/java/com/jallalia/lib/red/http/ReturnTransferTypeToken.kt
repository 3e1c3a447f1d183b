/*
 * Supplies the Gson Type for BeanSX as a shared singleton token.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSX

object ReturnTransferTypeToken : TypeToken<BeanSX>()
