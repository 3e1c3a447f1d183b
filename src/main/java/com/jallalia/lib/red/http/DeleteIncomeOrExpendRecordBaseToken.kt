/*
 * Supplies the BeanBase target type that DeleteIncomeOrExpendRecordSuccess hands to api.gson for
 * decoded text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class DeleteIncomeOrExpendRecordBaseToken: TypeToken<BeanBase>()
