/*
 * Maps a contact to its id as text, fitting the transform parameter of joinToString.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

object ContactIdSelector : Function1<IMBeanContactName, CharSequence> {
	override fun invoke(it: IMBeanContactName): CharSequence = it.id.toString()
}
