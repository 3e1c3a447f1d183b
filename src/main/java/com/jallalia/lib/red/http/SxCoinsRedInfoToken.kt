/*
 * TypeToken subclass that gives Gson the BeanSxRedInfo target type for parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSxRedInfo

class SxCoinsRedInfoToken : TypeToken<BeanSxRedInfo>()
