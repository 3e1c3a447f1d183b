/*
 * Wraps the BeanMoTransferDetail type for Gson on the JSON-tree path.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoTransferDetail

class MoTransferDetailTypeTokenB: TypeToken<BeanMoTransferDetail>() {
}
