/*
 * Supplies the BeanBase target type that DelBillRecordSuccess hands to api.gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class DelBillRecordToken: TypeToken<BeanBase>()
