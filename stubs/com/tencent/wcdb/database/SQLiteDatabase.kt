// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (native SQLCipher library): the calls the code
// makes, handed on to an android.database.sqlite.SQLiteDatabase. The file is NOT encrypted: the key the code
// gives to SQLiteOpenHelper is accepted and not used, as nothing here can encrypt a SQLite file.
package com.tencent.wcdb.database

import android.content.ContentValues
import android.database.Cursor
import java.io.File

class SQLiteDatabase internal constructor(val androidDatabase: android.database.sqlite.SQLiteDatabase) {

    /** Makes cursors for queries (the code only names the type). */
    interface CursorFactory

    val isOpen: Boolean get() = androidDatabase.isOpen

    fun execSQL(sql: String) = androidDatabase.execSQL(sql)

    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor = androidDatabase.rawQuery(sql, selectionArgs)

    fun query(
        distinct: Boolean, table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        groupBy: String?, having: String?, orderBy: String?, limit: String?
    ): Cursor = androidDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long =
        androidDatabase.insert(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        androidDatabase.update(table, values, whereClause, whereArgs)

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int =
        androidDatabase.delete(table, whereClause, whereArgs)

    fun beginTransaction() = androidDatabase.beginTransaction()

    fun setTransactionSuccessful() = androidDatabase.setTransactionSuccessful()

    fun endTransaction() = androidDatabase.endTransaction()

    fun close() = androidDatabase.close()

    companion object {
        /** Deletes the database file and its journal, WAL and shared-memory files. */
        @JvmStatic
        fun deleteDatabase(file: File): Boolean = android.database.sqlite.SQLiteDatabase.deleteDatabase(file)
    }
}
