/*
 * Describes a playable item: implementers must supply getPath and onAction, while prepare,
 * progress, error and call-mode hooks have defaults.
 */
package com.jallalia.module.im.utils.audioplay

import java.io.File

interface IMediaSource {

    fun getPath(): String?

    fun prepare(): File {
        return EMPTY_FILE
    }

    fun onAction(action: AudioAction)

    fun onProgressUpdate(progress: Long) {

    }

    fun error(what: Int, extra: Int, e: String) {}

    fun isCallInMode(): Boolean = true

    companion object {
        val EMPTY_FILE = File("")
    }
}

/** Property form of getPath for the players. */
val IMediaSource.path: String?
    get() = getPath()
