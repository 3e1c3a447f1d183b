/*
 * Holds the nullable BeanCreateRedPacket type for Gson to use when deserializing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanCreateRedPacket

class CreateMoGroupRedStringTypeToken : TypeToken<BeanCreateRedPacket?>()
