package com.jallalia.im.basic.bean

/**
 * A group found by a search is read as a group (GroupSocketApi.getGroupSearch returns IMBeanGroup).
 */
typealias IMBeanSearchGroup = IMBeanGroup
