/*
 * Pairs an optional message with its original and medium image URLs.
 */
package com.jallalia.im.basic.bean

data class IMBeanMessageImage(
  var img: String = "",// 原图url
  var bean: IMBeanMessage? = null,
  var nowImg: String = "",// 中等图url
)
