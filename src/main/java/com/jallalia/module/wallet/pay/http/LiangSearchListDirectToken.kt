/*
 * Gson type token for reading a list of BeanMyLiang.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanMyLiang

class LiangSearchListDirectToken : TypeToken<List<BeanMyLiang>>()
