/*
 * Captures the nullable IMBeanGroupAuthority type for Gson decoding in GroupRowParser.
 */
package com.jallalia.lib.db.parser

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupAuthority

internal class ManagerAuthorityTypeToken : TypeToken<IMBeanGroupAuthority?>() {}
