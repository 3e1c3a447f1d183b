/*
 * Lifecycle events the player reports to its media source through onAction.
 */
package com.jallalia.module.im.utils.audioplay

enum class AudioAction {
    START,
    STOP,
    COMPLETE,
    PAUSE,
    REPLAY,
    RESUME
}
