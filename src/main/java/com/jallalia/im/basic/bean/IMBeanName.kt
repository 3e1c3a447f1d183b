package com.jallalia.im.basic.bean

/**
 * 给服务器用的屏蔽名称 bean
 */
data class IMBeanName(
    var owner: String = "",// 屏蔽人
    var member: String = "" //屏蔽的成员集合 bean id, bean id
) {}
