/*
 * Pairs a header string with the mutable list of messages under it.
 */
package com.jallalia.im.basic.bean

data class ImgGroupEntity(var header: String, var childs:MutableList<IMBeanMessage>)
