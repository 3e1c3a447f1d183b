package com.jallalia.lib.api

/**
 * An enum that Gson writes as its Int code (see GsonSerializer) and reads back from it.
 */
interface GsonEnum<E> {
    fun serialize(): Int

    /** The constant of that code, or null when there is none. */
    fun deserialize(jsonEnum: Int): E?
}
