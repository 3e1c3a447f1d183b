/*
 * Maps a contact to its id as text for joinToString.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

object IdsSelector : Function1<IMBeanContactName, CharSequence> {
	override fun invoke(it: IMBeanContactName): CharSequence = it.id.toString()
}
