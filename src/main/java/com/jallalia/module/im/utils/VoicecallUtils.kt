/*
 * Declares an empty singleton object in the im utils package, with no members.
 */
package com.jallalia.module.im.utils

object VoicecallUtils {
}
