/*
 * Gson type token used to parse JSON into SystemMsg.sysScreenShot.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.SystemMsg

class ScreenShotTypeToken :
    TypeToken<SystemMsg.sysScreenShot>() {
}
