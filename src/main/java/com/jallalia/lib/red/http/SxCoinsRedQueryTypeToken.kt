package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxRedInfo

/**
 * Keeps BeanSxRedInfo readable at runtime for Gson (the /packet/query reply).
 */
class SxCoinsRedQueryTypeToken : TypeToken<BeanSxRedInfo>()
