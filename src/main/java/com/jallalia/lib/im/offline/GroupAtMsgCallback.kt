package com.jallalia.lib.im.offline

import com.jallalia.lib.im.websocket.model.BeanMsgBack

/**
 * Result callback for offline @ messages; each processed message result is ignored here.
 */
internal val groupAtMsgCallback: (msgBack: BeanMsgBack) -> Unit = {

}
