/*
 * Gson adapter for numeric fields that tolerates loose input: JSON null and empty strings read as
 * 0, and other values are parsed as Int.
 */
package com.jallalia.lib.gson

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Number>() {
    override fun write(out: JsonWriter?, value: Number?) {
        out?.value(value)
    }

    override fun read(reader: JsonReader?): Number? {
        if (reader!!.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0
        }
        return try {
            val result = reader.nextString()
            // For example, "42" or 42 give 42, while "4.2" fails toInt and becomes
            // JsonSyntaxException.
            if ("" == result) 0 else result.toInt()
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }

    }
}
