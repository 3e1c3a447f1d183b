package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanOpenMoRed

/** 打开群币红包  */
class OpenGroupRedCoinTypeTokenParsed : TypeToken<BeanOpenMoRed?>()
