/*
 * Supplies Gson with the nullable BeanUserTransferInfo type for parsing the decoded Base64 text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanUserTransferInfo

class GetUserTransferInfoSussToken : TypeToken<BeanUserTransferInfo?>()
