/*
 * Integer view-type constants for list adapters, grouped into numeric ranges by category.
 */
package com.jallalia.module.im.dapter

//0-16: 群相关
const val TYPE_GROUP = 0
const val TYPE_GROUP_MEMBER_HOR = 1

//16-32: 用户相关
const val TYPE_SINGLE = 16
const val TYPE_CONVERSATION = 32

const val TYPE_SEARCH_MORE = 49

const val TYPE_LABEL = 65
