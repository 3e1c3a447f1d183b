/*
 * Supplies the List<BeanLiangGroup> Type for the plain, non-252 parsing path.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanLiangGroup

class GetLiangListGsonType : TypeToken<List<BeanLiangGroup>>()
