// Stand-in for Anko SQLite's query builder (org.jetbrains.anko.db.SelectQueryBuilder, SqlOrderDirection):
// collects columns, where (plain, with ? arguments, or with {name} arguments bound as ? parameters), group by,
// order by and limit, then runs execQuery, which a subclass hands on to its database (the project's port onto the
// WCDB stand-in / android.database.sqlite).
package org.jetbrains.anko.db

import android.database.Cursor

enum class SqlOrderDirection { ASC, DESC }

abstract class SelectQueryBuilder(private val tableName: String) {

    private val columns = arrayListOf<String>()
    private val groupBy = arrayListOf<String>()
    private val orderBy = arrayListOf<String>()
    private var distinct = false
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null
    private var limit: String? = null

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = doExec()
        return cursor.use { it.f() }
    }

    fun doExec(): Cursor = execQuery(
        distinct, tableName, columns.toTypedArray(), selection, selectionArgs,
        groupBy.joinToString(", "), null, orderBy.joinToString(", "), limit
    )

    protected abstract fun execQuery(
        distinct: Boolean,
        tableName: String,
        columns: Array<String>,
        selection: String?,
        selectionArgs: Array<out String>?,
        groupBy: String,
        having: String?,
        orderBy: String,
        limit: String?
    ): Cursor

    fun column(name: String): SelectQueryBuilder {
        columns.add(name)
        return this
    }

    fun columns(vararg names: String): SelectQueryBuilder {
        columns.addAll(names)
        return this
    }

    fun groupBy(value: String): SelectQueryBuilder {
        groupBy.add(value)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add(if (direction == SqlOrderDirection.DESC) "$value DESC" else value)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun limit(offset: Int, count: Int): SelectQueryBuilder {
        limit = "$offset, $count"
        return this
    }

    /** A where clause given as finished SQL text. */
    fun whereArgs(select: String): SelectQueryBuilder {
        selection = select
        selectionArgs = null
        return this
    }

    /** A where clause whose {name} placeholders are bound, as ? parameters, to the values of the named args. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val bound = bindNamedArgs(select, args)
        selection = bound.first
        selectionArgs = bound.second
        return this
    }

    /** A where clause with ? placeholders bound to args in order. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = args
        return this
    }
}

/** Turns each {name} in select into ? and returns it with the matching values, in order, as SQL arguments. */
internal fun bindNamedArgs(select: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val values = arrayListOf<String>()
    val sql = Regex("""\{([^{}]+)\}""").replace(select) { match ->
        val key = match.groupValues[1]
        val value = named[key] ?: throw IllegalStateException("Can't find a value for key $key")
        values.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    return sql to values.toTypedArray()
}
