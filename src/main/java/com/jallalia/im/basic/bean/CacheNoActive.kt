package com.jallalia.im.basic.bean

/**
 * 功能描述：不活跃用户类
 **/
data class CacheNoActive(
    val time: Long,
    val list: List<IMBeanGroupMember>
)
