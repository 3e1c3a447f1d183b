/*
 * Gson TypeToken subclass capturing BeanSxRedInfo for the JSON-tree parse path.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxRedInfo

class MoCoinsRedQueryJsonType : TypeToken<BeanSxRedInfo>()
