/*
 * Gson type token for parsing decoded text into a list of BeanMyLiang.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanMyLiang

class MyPrettyNumberParseToken : TypeToken<List<BeanMyLiang>>()
