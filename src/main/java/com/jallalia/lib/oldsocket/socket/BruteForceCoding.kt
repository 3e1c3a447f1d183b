package com.jallalia.lib.oldsocket.socket

/**
 * The IM socket's packets use the same big-endian coding as the LS socket's.
 */
typealias BruteForceCoding = com.jallalia.lib.scoket.utils.BruteForceCoding
