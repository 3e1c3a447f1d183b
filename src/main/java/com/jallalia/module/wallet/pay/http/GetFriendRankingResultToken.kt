/*
 * Gson type token for BeanVipLevelRanking, used when decoded payload text is parsed.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipLevelRanking

class GetFriendRankingResultToken : TypeToken<BeanVipLevelRanking>()
