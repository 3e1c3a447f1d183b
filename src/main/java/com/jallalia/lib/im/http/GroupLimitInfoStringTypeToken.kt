/*
 * Type token for BeanSuperGroupInfo, used on the decoded-string path.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.im.bean.BeanSuperGroupInfo

class GroupLimitInfoStringTypeToken : TypeToken<BeanSuperGroupInfo>()
