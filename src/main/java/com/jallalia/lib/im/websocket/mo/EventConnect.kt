/*
 * Wraps a single mutable WSConnect status in a data class.
 */
package com.jallalia.lib.im.websocket.mo

import com.jallalia.lib.oldsocket.enums.WSConnect

data class EventConnect(
  var status:WSConnect,
)
