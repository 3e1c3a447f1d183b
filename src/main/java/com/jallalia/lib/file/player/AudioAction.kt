/*
 * Playback events that AppExo3100Player reports through IMediaSource.onAction.
 */
package com.jallalia.lib.file.player

enum class AudioAction {
    START, STOP, COMPLETE, PAUSE, RESUME, REPLAY
}
