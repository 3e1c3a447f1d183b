package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanMoRecord

/** 根据月份获取提现记录  */
class WithdrawRecordListByMonthTypeTokenParsed : TypeToken<List<BeanMoRecord?>?>()
