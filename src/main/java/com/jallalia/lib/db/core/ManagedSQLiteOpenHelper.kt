/*
 * Reference-counts one writable database for use blocks. The first open fetches writableDatabase,
 * and the finally block closes it only when the last overlapping block ends, even if that block
 * throws.
 */
package com.jallalia.lib.db.core

import android.content.Context
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.database.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger

abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private val counter = AtomicInteger()
    private var db: SQLiteDatabase? = null

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        // With two overlapping calls, the count goes 1 then 2, and only the decrement back to 0
        // closes.
        if (counter.incrementAndGet() == 1) {
            // Opening new database
            db = writableDatabase
        }
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        if (counter.decrementAndGet() == 0) {
            // Closing database
            db?.close()
        }
    }
}
