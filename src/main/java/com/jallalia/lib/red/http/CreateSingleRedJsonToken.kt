package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanCreateRedPacket

/**
 * Keeps BeanCreateRedPacket readable at runtime for Gson; used for a plain JSON reply.
 */
class CreateSingleRedJsonToken : TypeToken<BeanCreateRedPacket>()
