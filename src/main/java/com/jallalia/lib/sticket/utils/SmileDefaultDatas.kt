/*
 * Builds, once at object initialisation, a shared list of BeanSmile items by pairing each drawable
 * with the emoji text at the same index.
 */
package com.jallalia.lib.sticket.utils

import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.BeanSmile

object SmileDefaultDatas {

    private val emojis : List<String> = listOf(SmileUtils.ss_1)

    private val icons : List<Int> = listOf(R.drawable.ee_1)

    private val DATA : MutableList<BeanSmile>  = createData()

    private fun createData(): MutableList<BeanSmile> {
        val viewPagerItemList : MutableList<BeanSmile> = mutableListOf()
        // Iteration follows icons, so emojis must be at least as long.
        icons.forEachIndexed { index, any ->
            viewPagerItemList.add(BeanSmile(any,emojis[index]))
        }

        return viewPagerItemList
    }

    /**
     * The same mutable list is returned each time, so any change a caller makes is seen
     * everywhere.
     */
    fun getData(): MutableList<BeanSmile> {
        return DATA
    }

}
