/*
 * Type token for a List of IMBeanGroup on the decoded-string path.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class GroupListStringTypeToken : TypeToken<List<IMBeanGroup>>()
