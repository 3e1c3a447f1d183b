/*
 * Pairs a link with a title; only the title can be reassigned.
 */
package com.jallalia.im.basic.bean

data class BeanFloatLink(
    //url
    val link: String,
    var title: String
)
