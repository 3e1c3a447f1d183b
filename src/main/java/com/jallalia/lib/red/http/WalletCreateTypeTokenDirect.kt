package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

/** 创建钱包  */
class WalletCreateTypeTokenDirect : TypeToken<BeanBase?>()
