package com.jallalia.im.basic.bean

/**
 * 常用Bean  也就是收藏Bean
 */
data class IMBeanOften(
    var dbId: Long = 0,
    var createTime: Long? = 0,
    var remark: String //类型  属于哪个类型 ， 标签类型  list    string
)
