package com.jallalia.im.basic.bean

/**
 * 给服务器用的屏蔽名称 bean
 */
data class IMBeanName(
    var owner: String = "",// 屏蔽人
    var member: String = "" //屏蔽的成员集合 bean id, bean id
) {
    /**
     * From a name look-up of ids (comma separated): owner is ownerId's name, member the others'
     * names in the order of ids, joined with 、.
     */
    constructor(ids: String, ownerId: Long?, names: List<IMBeanContactName>?) : this(
        names?.firstOrNull { it.id == ownerId }?.name ?: "",
        ids.split(",").mapNotNull { id -> id.trim().toLongOrNull() }
            .filter { it != ownerId }
            .mapNotNull { id -> names?.firstOrNull { it.id == id }?.name }
            .joinToString("、")
    )
}
