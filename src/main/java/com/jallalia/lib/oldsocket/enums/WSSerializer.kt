/*
 * Lets Gson read and write any enum that implements GsonEnum as a plain JSON integer. Decoding is
 * delegated to the supplied gsonEnum instance.
 */
package com.jallalia.lib.oldsocket.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.jallalia.lib.api.GsonEnum
import java.lang.reflect.Type

class WSSerializer<E>(val gsonEnum: GsonEnum<E>)  : JsonSerializer<E>, JsonDeserializer<E>{
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): E? {
        // A null element yields null. Any code gsonEnum does not recognise becomes whatever its
        // deserialize returns, which for WSEnum is null.
        return json?.let {
            gsonEnum.deserialize((json.asInt))
        }
    }

    override fun serialize(src: E?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // A value that does not implement GsonEnum is written as null.
        return (src as? GsonEnum<*>)?.let {
           JsonPrimitive(it.serialize().toInt())
        }
    }

}
