/*
 * Maps a contact to its name; MemberNamesReady uses it when joining member names.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

object MemberNameSelector : Function1<IMBeanContactName, CharSequence> {
	override fun invoke(it: IMBeanContactName): CharSequence = it.name
}
