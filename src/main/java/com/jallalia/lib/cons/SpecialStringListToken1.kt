package com.jallalia.lib.cons

import com.google.gson.reflect.TypeToken

/**
 * 用于反序列化List<String>类型的TypeToken子类
 */
class SpecialStringListToken1 : TypeToken<List<String>>()
