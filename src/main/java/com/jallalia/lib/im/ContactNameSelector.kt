/*
 * Maps a contact to its name, returned unchanged, for use as a joinToString transform.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

object ContactNameSelector : Function1<IMBeanContactName, CharSequence> {
	override fun invoke(it: IMBeanContactName): CharSequence = it.name
}
