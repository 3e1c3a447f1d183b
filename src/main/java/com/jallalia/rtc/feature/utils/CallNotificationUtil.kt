/*
 * Declares an empty singleton object with no members.
 */
package com.jallalia.rtc.feature.utils

object CallNotificationUtil
