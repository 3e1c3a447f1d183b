package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWalletInfo

/** 获取钱包信息  */
class WalletInfoTypeTokenDirect : TypeToken<BeanWalletInfo?>()
