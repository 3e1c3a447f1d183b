/*
 * Carries a group id, a boolean flag and a BeanGroupTop that may be null.
 */
package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.BeanGroupTop

data class EventGroupTop(var groupId: Long,  var type : Boolean,var top: BeanGroupTop?)
