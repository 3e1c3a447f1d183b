/*
 * Gson adapter that writes an enum-like value as the integer from its GsonEnum.serialize and reads
 * an integer back through the wrapped GsonEnum's deserialize.
 */
package com.jallalia.lib.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.jallalia.lib.api.GsonEnum
import java.lang.reflect.Type

class GsonSerializer<E>(val gsonEnum: GsonEnum<E>) : JsonSerializer<E>, JsonDeserializer<E> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): E? {
        return if (json != null) gsonEnum.deserialize(json.asInt) else null
    }

    override fun serialize(src: E?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // Values that do not implement GsonEnum produce a null element rather than an exception.
        return if (src !is GsonEnum<*>) null else JsonPrimitive(src.serialize())
    }
}
