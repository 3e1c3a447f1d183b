/*
 * Maps a group member to its id as text, suitable as a joinToString transform.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember

/**
 * 转换 成员 为 id
 */
object GroupMemberIdSelector : Function1<IMBeanGroupMember, CharSequence> {
	override fun invoke(it: IMBeanGroupMember): CharSequence = it.id.toString()
}
