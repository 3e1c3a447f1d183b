/*
 * Wraps the BeanMoTransferDetail type for Gson on the decoded-string path.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoTransferDetail

class MoTransferDetailTypeTokenA: TypeToken<BeanMoTransferDetail>() {
}
