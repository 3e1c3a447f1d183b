/*
 * Supplies the Gson Type for BeanSxTransferInfo as a shared singleton token.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxTransferInfo

object TransferQueryTypeToken : TypeToken<BeanSxTransferInfo>()
