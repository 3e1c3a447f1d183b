package com.jallalia.lib.im

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupAuthority

/**
 * 功能描述 群权限 TypeToken
 *
 */
class GroupAuthorityTypeToken : TypeToken<IMBeanGroupAuthority>()
