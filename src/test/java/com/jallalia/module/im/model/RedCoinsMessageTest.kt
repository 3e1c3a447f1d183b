/*
 * Puts a group with showRedAmount set into the app-wide group cache. It renders a group coin red
 * packet message for that group into a bare RelativeLayout and reads the amount text. The group
 * must be cached before showMessage runs, as the bubble looks up its chat's group there, and the
 * finally block takes it out again so later tests don't see it.
 */
package com.jallalia.module.im.model

import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The coin red packet bubble that a chat shows for a packet message. */
@RunWith(RobolectricTestRunner::class)
class RedCoinsMessageTest {

    /** In a group that shows packet amounts, the bubble shows the packet's amount (kept in cents) in yuan. */
    @Test
    fun groupThatShowsAmountsShowsThePacketAmount() {
        val context = RuntimeEnvironment.getApplication()
        val group = IMBeanGroup(id = 987654321L, showRedAmount = 1)
        IMGroupManager.getInstance().saveGroupCache(group)
        // The try/finally removes the cached group even when the assertion fails, by casting
        // getAllGroup's list to a mutable one.
        try {
            // The message's msg is the packet as JSON; its amount of 1234 cents should read 1234 /
            // 100 = 12.34 yuan.
            val message = IMBeanMessage(
                chatId = group.id, type = IMConversationType.Group, contentType = IMElemType.CoinsRed,
                msg = JsonUtils.getJsonStr(MsgAliPayRed("R1", "Lucky", 1, amount = 1234))
            )
            val bubble = RelativeLayout(context)
            // A ViewHolder over the same layout lets showMessage inflate into it and find its
            // views.
            RedCoinsMessage(message).showMessage(bubble, context, ViewHolder(context, bubble))
            // The expected text uses the same string resource, so only the formatted amount is
            // under test.
            assertEquals(
                context.getString(R.string.red_rmb_unit_1, "12.34"),
                bubble.findViewById<TextView>(R.id.tv_amount).text.toString()
            )
        } finally {
            (IMGroupManager.getInstance().getAllGroup() as MutableList<IMBeanGroup>).remove(group)
        }
    }
}
