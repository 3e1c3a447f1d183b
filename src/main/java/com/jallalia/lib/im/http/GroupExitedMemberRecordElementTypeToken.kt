package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMember

/**
 * Target type of the exited member records when the reply is already a JSON tree.
 */
class GroupExitedMemberRecordElementTypeToken : TypeToken<List<IMBeanGroupMember>>()
