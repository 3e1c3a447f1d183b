/*
 * Suspend-callable loader that returns the group manager's groupList; the scope passed in is not
 * used.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

import kotlinx.coroutines.CoroutineScope

internal class DbGroupListLoader(
    private val manager: IMGroupManager
) {
    suspend operator fun invoke(scope: CoroutineScope): List<IMBeanGroup> = manager.groupManager.groupList
}
