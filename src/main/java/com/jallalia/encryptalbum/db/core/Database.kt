/*
 * Provides Anko-style helpers on a WCDB SQLiteDatabase. select returns a builder whose query runs
 * on that database. insert turns pairs into ContentValues by their runtime type. delete binds
 * {name} placeholders as SQL parameters. createTable builds and runs a CREATE TABLE statement.
 */
package com.jallalia.encryptalbum.db.core

import android.content.ContentValues
import android.database.Cursor
import com.tencent.wcdb.database.SQLiteDatabase
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.SqlType

/**
 * Anko's SQLite query builders (select, insert, delete, createTable) written over the album's WCDB
 * database, the same way as com.jallalia.lib.db.core.
 */

/**
 * Select builder that runs its query on the WCDB database.
 */
class WcdbSelectQueryBuilder(private val db: SQLiteDatabase, tableName: String) : SelectQueryBuilder(tableName) {
    override fun execQuery(
        distinct: Boolean,
        tableName: String,
        columns: Array<String>,
        selection: String?,
        selectionArgs: Array<out String>?,
        groupBy: String,
        having: String?,
        orderBy: String,
        limit: String?
    ): Cursor {
        // Anko passes the arguments as Array<out String>, but db.query takes Array<String>, hence
        // the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        return db.query(
            distinct, tableName, columns, selection, selectionArgs as Array<String>?,
            groupBy, having, orderBy, limit
        )
    }
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder {
    return WcdbSelectQueryBuilder(this, tableName)
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        // Only these types are accepted. Any other type throws before insert runs, so no row is
        // written.
        when (value) {
            null -> contentValues.putNull(key)
            is Boolean -> contentValues.put(key, value)
            is Byte -> contentValues.put(key, value)
            is ByteArray -> contentValues.put(key, value)
            is Double -> contentValues.put(key, value)
            is Float -> contentValues.put(key, value)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Short -> contentValues.put(key, value)
            is String -> contentValues.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return insert(tableName, null, contentValues)
}

/**
 * Deletes the rows matching whereClause; {name} placeholders in it are bound from args as SQL
 * parameters. An empty whereClause deletes every row.
 */
fun SQLiteDatabase.delete(table: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    // Without args the clause is used as written, braces included.
    val map = args.toMap()
    val bound = ArrayList<String>()
    val sql = if (map.isEmpty()) whereClause else Regex("\\{([^{}]+)\\}").replace(whereClause) { match ->
        val key = match.groupValues[1]
        // A placeholder with no matching arg stops the delete with IllegalStateException.
        val value = map[key] ?: throw IllegalStateException("Can't find a value for key $key")
        // Booleans bind as "1" or "0", and other values as their toString. For example, "id = {id}
        // AND done = {done}" with id to 5 and done to true becomes "id = ? AND done = ?" with
        // ["5", "1"].
        bound.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    // An empty clause is passed as null, which deletes every row.
    return delete(table, if (sql.isEmpty()) null else sql, if (bound.isEmpty()) null else bound.toTypedArray())
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    // Backticks are doubled so the quoted name can't end early; column names and types are
    // inserted as given. For example, "a`b" with ifNotExists and id to INTEGER gives CREATE TABLE
    // IF NOT EXISTS `a``b`(id INTEGER).
    val escapedTableName = tableName.replace("`", "``")
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS" else ""
    execSQL(
        columns.joinToString(", ", prefix = "CREATE TABLE $ifNotExistsText `$escapedTableName`(", postfix = ")") { col ->
            "${col.first} ${col.second.render()}"
        }
    )
}
