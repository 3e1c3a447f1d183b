/*
 * Another Gson type token for BeanBase, giving fromJson its reflected Type.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class ReceiveMoTransferStringToken : TypeToken<BeanBase>()
