/*
 * Returns a contact name bean's name unchanged, as a CharSequence text transform.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanContactName

internal object ContactNameText : (IMBeanContactName) -> CharSequence {
    override fun invoke(it: IMBeanContactName): CharSequence {
        return it.name
    }
}
