/*
 * Mutable data holder; every field has a default, so it can be built without arguments.
 */
package com.jallalia.lib.red.bean

data class BeanAliPayRed(
  var status: Int = 0,
  var no: String = "",
  var title: String = "",
  var chatId: Long = 0,
  var amount: Int = 0,
  var fixation: Int = 0,
  var isNew: Boolean = false,
  var isMoRed: Boolean = false
)
