/*
 * Gson type token that keeps the generic type List<BeanTaggedFriendTips> for list deserialization.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanTaggedFriendTips

internal class TaggedFriendTipsJsonListType :
    TypeToken<List<BeanTaggedFriendTips>>()
