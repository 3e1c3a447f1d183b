/*
 * Glide cache key built from a single string. Two signatures are equal exactly when their strings
 * are, and the string's bytes in Key.CHARSET feed the disk cache key, so a different string means
 * a different cached entry.
 */
package com.jallalia.lib.imageload

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class StringSignature (val key: String) : Key {
    override fun toString(): String {
        return "StringSignature{" + " key=" + key + "}"
    }

    override fun equals(other: Any?): Boolean {
        return if (other is StringSignature) {
            key == other.key
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray(Key.CHARSET))
    }

}
