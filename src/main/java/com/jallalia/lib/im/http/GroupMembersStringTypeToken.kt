/*
 * Type token capturing the List of IMBeanGroupMember generic type for Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMember

class GroupMembersStringTypeToken : TypeToken<List<IMBeanGroupMember>>()
