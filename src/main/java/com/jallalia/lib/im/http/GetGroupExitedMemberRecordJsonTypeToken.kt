/*
 * Gson token for reading JSON into a mutable list of IMBeanGroupMember.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMember

internal class GetGroupExitedMemberRecordJsonTypeToken : TypeToken<MutableList<IMBeanGroupMember>>()
