/*
 * Replaces the cached tagged-friend tips with a response list, storing each bean's content under
 * its id.
 */
package com.jallalia.lib.im.http

import com.jallalia.im.basic.bean.BeanTaggedFriendTips
import com.jallalia.lib.utlis.cache.MMKVHelper
import kotlin.jvm.functions.Function2

internal object SingleSocketApiTaggedFriendTipsStore : Function2<List<BeanTaggedFriendTips>?, String, Unit> {
    override fun invoke(data: List<BeanTaggedFriendTips>?, responseMsg: String) {
        // Clearing first means a null or empty list leaves the cache empty.
        MMKVHelper.clearTaggedFriendTips()
        data?.let {
            it.forEach { bean ->
                MMKVHelper.putTaggedFriendTips(bean.id, bean.content)
            }
        }
    }
}
