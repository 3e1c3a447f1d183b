/*
 * Wraps the BeanMoTransferUser type for Gson on the JSON-tree path.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoTransferUser

class MoTransferUserInfoTypeTokenB: TypeToken<BeanMoTransferUser>() {
}
