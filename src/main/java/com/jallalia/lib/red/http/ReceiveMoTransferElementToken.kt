/*
 * Gson type token capturing BeanBase as a full generic Type for fromJson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class ReceiveMoTransferElementToken : TypeToken<BeanBase>()
