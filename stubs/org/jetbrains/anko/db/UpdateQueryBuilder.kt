// Stand-in for Anko SQLite's update builder (org.jetbrains.anko.db.UpdateQueryBuilder): holds the table and the
// new values, takes a where clause, and on exec() hands ContentValues to update(), which a subclass runs on its
// database.
package org.jetbrains.anko.db

import android.content.ContentValues

abstract class UpdateQueryBuilder(
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null

    /** A where clause given as finished SQL text. */
    fun whereArgs(select: String): UpdateQueryBuilder {
        selection = select
        selectionArgs = null
        return this
    }

    /** A where clause whose {name} placeholders are bound, as ? parameters, to the values of the named args. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val bound = bindNamedArgs(select, args)
        selection = bound.first
        selectionArgs = bound.second
        return this
    }

    /** Runs the update; returns the number of rows changed. */
    fun exec(): Int = update(tableName, contentValuesOf(values), selection, selectionArgs)

    abstract fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<out String>?): Int

    private fun contentValuesOf(pairs: Array<out Pair<String, Any?>>): ContentValues {
        val cv = ContentValues()
        for ((key, value) in pairs) {
            when (value) {
                null -> cv.putNull(key)
                is Boolean -> cv.put(key, value)
                is Byte -> cv.put(key, value)
                is ByteArray -> cv.put(key, value)
                is Double -> cv.put(key, value)
                is Float -> cv.put(key, value)
                is Int -> cv.put(key, value)
                is Long -> cv.put(key, value)
                is Short -> cv.put(key, value)
                is String -> cv.put(key, value)
                else -> throw IllegalArgumentException("Value of $key has a type SQLite can't store: ${value.javaClass.name}")
            }
        }
        return cv
    }
}
