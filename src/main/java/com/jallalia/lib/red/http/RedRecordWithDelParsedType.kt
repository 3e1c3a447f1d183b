/*
 * Holds the BeanBase type in a TypeToken for the decoded-text path.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class RedRecordWithDelParsedType : TypeToken<BeanBase>()
