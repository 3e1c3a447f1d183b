/*
 * Holds a mutable list of BeanImg items in a data class.
 */
package com.jallalia.module.im.ui.album

import com.jallalia.im.basic.bean.BeanImg

data class EventAlbumDel(val list: MutableList<BeanImg>)
