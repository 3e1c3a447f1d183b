/*
 * Creates SystemMessage instances, each pairing a payload string with an IMSystemType. Structured
 * SystemMsg beans are turned into JSON with JsonUtils.getJsonStr before wrapping. Plain strings
 * pass through unchanged, and newTopping turns its flag into text.
 */
package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.utils.JsonUtils

object SystemMessageFactory {
    /**
     * Generic entry for any type; the caller must supply the payload already in the form that type
     * is read with.
     */
    fun new_(obj: String, type: IMSystemType): SystemMessage {
        return SystemMessage(obj, type)
    }

    fun newGrouTimerClear(obj: SystemMsg.GroupTimerClear): SystemMessage {
        return SystemMessage(JsonUtils.getJsonStr(obj),IMSystemType.GroupTimerClear)
    }
    fun newGroupManager(obj: SystemMsg.sysGroupManger): SystemMessage {
        return SystemMessage(JsonUtils.getJsonStr(obj),IMSystemType.GroupManager)
    }

    fun newTopping(obj: Boolean): SystemMessage {
        // The Boolean goes through the toInt extension, and that number is stored as decimal text.
        return SystemMessage(obj.toInt().toString(),IMSystemType.Topping)
    }

    fun newWhisperScreenShot(obj: SystemMsg.sysScreenShot): SystemMessage {
        return SystemMessage(JsonUtils.getJsonStr(obj),IMSystemType.WhisperScreenShot)
    }

    fun newScreenshotPunish(sys: SystemMsg.ScreenshotDelete): SystemMessage {
        return SystemMessage(JsonUtils.getJsonStr(sys),IMSystemType.ScreenshotDeleteChatHistory)
    }

    /**
     * The string factories from here on differ only in the type tag they attach.
     */
    fun newNormal(obj:String):SystemMessage {
        return SystemMessage(obj,IMSystemType.Normal)
    }

    fun newGroupIcon(obj:String):SystemMessage {
        return SystemMessage(obj,IMSystemType.GroupIcon)
    }

    fun newWhisperLook(obj:String):SystemMessage {
        return SystemMessage(obj,IMSystemType.WhisperLook)
    }

    fun newChangeGroupNick(obj:String):SystemMessage {
        return SystemMessage(obj,IMSystemType.ChangeGroupNick)
    }

    fun newGroupPrayNotice(obj:String):SystemMessage {
        return SystemMessage(obj,IMSystemType.GroupPrayNotice)
    }
}
