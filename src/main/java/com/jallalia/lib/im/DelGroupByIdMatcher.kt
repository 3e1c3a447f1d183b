/*
 * Predicate that matches a group whose id equals the captured groupId.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

internal class DelGroupByIdMatcher(private val groupId:Long) :(IMBeanGroup)->Boolean {
    override fun invoke(group: IMBeanGroup): Boolean = groupId == group.id
}
