/*
 * Maps a contact name bean to its id converted with toString, as a CharSequence.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

internal object ContactIdText : (IMBeanContactName) -> CharSequence {
    override fun invoke(it: IMBeanContactName): CharSequence {
        return it.id.toString()
    }
}
