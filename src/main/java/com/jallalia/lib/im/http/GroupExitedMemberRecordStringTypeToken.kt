package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMember

/**
 * Target type of the exited member records when the reply arrives as an encoded string.
 */
class GroupExitedMemberRecordStringTypeToken : TypeToken<List<IMBeanGroupMember>>()
