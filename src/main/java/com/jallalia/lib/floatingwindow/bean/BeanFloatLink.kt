/*
 * Pairs a link with a title that can be changed after creation.
 */
package com.jallalia.lib.floatingwindow.bean

data class BeanFloatLink(val link: String, var title: String)
