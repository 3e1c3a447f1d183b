/*
 * The callback contract for a playable item: only onAction and getPath must be implemented, and
 * the rest default to no-ops or EMPTY_FILE.
 */
package com.jallalia.lib.file.player

import java.io.File

interface IMediaSource {

    fun prepare(): File? {
        return EMPTY_FILE
    }

    companion object {
        val EMPTY_FILE = File("")
    }

    fun onProgressUpdate(progress: Long) {}
    fun duration(duration: Long) {}
    fun onAction(action: AudioAction)
    fun error(what: Int, extra: Int, e: String) {}
    fun getPath(): String
}
