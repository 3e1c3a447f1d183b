package com.jallalia.lib.db.core

import android.content.ContentValues
import android.database.Cursor
import com.tencent.wcdb.database.SQLiteDatabase
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.SqlType
import org.jetbrains.anko.db.UpdateQueryBuilder

/**
 * Anko's SQLite query builders (select, insert, update, delete, transaction, createTable) written
 * over the WCDB database, which Anko's own functions (typed on android.database.sqlite) can't take.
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
        @Suppress("UNCHECKED_CAST")
        return db.query(
            distinct, tableName, columns, selection, selectionArgs as Array<String>?,
            groupBy, having, orderBy, limit
        )
    }
}

/**
 * Update builder that writes through the WCDB database.
 */
class WcdbUpdateQueryBuilder(
    private val db: SQLiteDatabase,
    table: String,
    values: Array<out Pair<String, Any?>>
) : UpdateQueryBuilder(table, values) {
    override fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<out String>?): Int {
        @Suppress("UNCHECKED_CAST")
        return db.update(table, values, whereClause, whereArgs as Array<String>?)
    }
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder {
    return WcdbSelectQueryBuilder(this, tableName)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder {
    val builder = WcdbSelectQueryBuilder(this, tableName)
    builder.columns(*columns)
    return builder
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    return insert(tableName, null, values.toContentValues())
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder {
    return WcdbUpdateQueryBuilder(this, tableName, values)
}

/**
 * Deletes the rows matching whereClause; {name} placeholders in it are bound from args as SQL
 * parameters. An empty whereClause deletes every row.
 */
fun SQLiteDatabase.delete(table: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (sql, bound) = bindNamedArguments(whereClause, args.toMap())
    return delete(table, if (sql.isEmpty()) null else sql, if (bound.isEmpty()) null else bound)
}

/**
 * Runs code inside one transaction. It is committed when code returns normally; throwing
 * TransactionAbortException rolls it back quietly, and any other exception rolls back and is
 * rethrown.
 */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    try {
        beginTransaction()
        code()
        setTransactionSuccessful()
    } catch (e: TransactionAbortException) {
        // Aborted on purpose: nothing is committed.
    } finally {
        endTransaction()
    }
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val escapedTableName = tableName.replace("`", "``")
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS" else ""
    execSQL(
        columns.joinToString(", ", prefix = "CREATE TABLE $ifNotExistsText `$escapedTableName`(", postfix = ")") { col ->
            "${col.first} ${col.second.render()}"
        }
    )
}

internal fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return values
}

private val NAMED_ARGUMENT = Regex("\\{([^{}]+)\\}")

/**
 * Turns each {name} of whereClause into a ? and returns the values to bind, in order.
 */
internal fun bindNamedArguments(whereClause: String, args: Map<String, Any>): Pair<String, Array<String>> {
    if (args.isEmpty()) return whereClause to emptyArray()
    val bound = ArrayList<String>()
    val sql = NAMED_ARGUMENT.replace(whereClause) { match ->
        val key = match.groupValues[1]
        val value = args[key] ?: throw IllegalStateException("Can't find a value for key $key")
        bound.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}
