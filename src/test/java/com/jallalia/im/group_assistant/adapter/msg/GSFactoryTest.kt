package com.jallalia.im.group_assistant.adapter.msg

import android.widget.FrameLayout
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The group assistant's message bubbles, as GSFactory picks them by message type. */
@RunWith(RobolectricTestRunner::class)
class GSFactoryTest {

    /** A message of a type the factory does not map (a location) binds as an empty bubble. */
    @Test
    fun unmappedTypeShowsAnEmptyBubble() {
        val context = RuntimeEnvironment.getApplication()
        val bubble = FrameLayout(context)
        GSFactory.from(BeanGSMessage(type = IMElemType.Location.type)).addView(bubble, context, ViewHolder(context, bubble))
        assertEquals(1, bubble.childCount)
    }
}
