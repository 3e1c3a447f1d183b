/*
 * Gson type token supplying the BeanCreateRedPacket Type for fromJson calls.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanCreateRedPacket

class SingleRedJsonType : TypeToken<BeanCreateRedPacket>() {}
