/*
 * Gson type token capturing the BeanCreateRedPacket Type for deserializing decoded text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanCreateRedPacket

class SingleRedStringType : TypeToken<BeanCreateRedPacket>() {}
