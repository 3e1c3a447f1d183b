// Stand-in for Anko SQLite row parsing (org.jetbrains.anko.db): MapRowParser gets each row of an
// android.database.Cursor as a map of column name to value; parseList/parseOpt run it over a Cursor or a
// SelectQueryBuilder's result.
package org.jetbrains.anko.db

import android.database.Cursor

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/** Every row of the cursor, in order; the cursor is closed afterwards. */
fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> = use {
    val list = ArrayList<T>(count.coerceAtLeast(0))
    moveToFirst()
    while (!isAfterLast) {
        list.add(parser.parseRow(readColumnsMap()))
        moveToNext()
    }
    list
}

/** The one row of the cursor, or null when it has none; more than one row is an error. */
fun <T : Any> Cursor.parseOpt(parser: MapRowParser<T>): T? = use {
    if (count > 1) throw IllegalStateException("parseOpt accepts only cursors with at most one row, got $count")
    if (count == 0 || !moveToFirst()) null else parser.parseRow(readColumnsMap())
}

fun <T : Any> SelectQueryBuilder.parseList(parser: MapRowParser<T>): List<T> = exec { parseList(parser) }

fun <T : Any> SelectQueryBuilder.parseOpt(parser: MapRowParser<T>): T? = exec { parseOpt(parser) }

private fun Cursor.readColumnsMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>(columnCount)
    for (i in 0 until columnCount) {
        map[getColumnName(i)] = when (getType(i)) {
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_STRING -> getString(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> null
        }
    }
    return map
}
