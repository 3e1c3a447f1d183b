/*
 * Declares an empty interface with no members to implement.
 */
package com.jallalia.encryptalbum.task.impl

interface UpLoadQNListener {
}
