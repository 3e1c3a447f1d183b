/*
 * Supplies Gson with the nullable BeanWithDrawRecord type for parsing the decoded Base64 text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWithDrawRecord

class GetWithdrawDetailSussToken : TypeToken<BeanWithDrawRecord?>()
