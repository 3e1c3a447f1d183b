// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (native SQLCipher library): creates, upgrades
// and opens the database through android.database.sqlite.SQLiteOpenHelper and hands the code the stand-in
// SQLiteDatabase. The password and SQLiteCipherSpec are accepted but NOT used: the file is plain SQLite, as
// nothing here can encrypt it.
package com.tencent.wcdb.database

import android.content.Context
import com.tencent.wcdb.DatabaseErrorHandler

abstract class SQLiteOpenHelper(
    context: Context,
    name: String?,
    @Suppress("UNUSED_PARAMETER") password: ByteArray?,
    @Suppress("UNUSED_PARAMETER") cipher: SQLiteCipherSpec?,
    @Suppress("UNUSED_PARAMETER") factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    errorHandler: DatabaseErrorHandler?
) {
    constructor(context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        this(context, name, null, null, factory, version, null)

    private var wrapped: SQLiteDatabase? = null

    private val helper = object : android.database.sqlite.SQLiteOpenHelper(
        context, name, null, version,
        { db -> errorHandler?.onCorruption(wrap(db)) }
    ) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) =
            this@SQLiteOpenHelper.onCreate(wrap(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(wrap(db), oldVersion, newVersion)
    }

    // One lock, the android helper's own (held while it creates or upgrades the file and calls wrap), so an open
    // on one thread and a close on another can't wait on each other.
    private fun wrap(db: android.database.sqlite.SQLiteDatabase): SQLiteDatabase = synchronized(helper) {
        val w = wrapped
        if (w != null && w.androidDatabase === db) return w
        return SQLiteDatabase(db).also { wrapped = it }
    }

    val writableDatabase: SQLiteDatabase
        get() = wrap(helper.writableDatabase)

    fun setWriteAheadLoggingEnabled(enabled: Boolean) = helper.setWriteAheadLoggingEnabled(enabled)

    fun close() = synchronized(helper) {
        helper.close()
        wrapped = null
    }

    abstract fun onCreate(db: SQLiteDatabase?)

    abstract fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
}
