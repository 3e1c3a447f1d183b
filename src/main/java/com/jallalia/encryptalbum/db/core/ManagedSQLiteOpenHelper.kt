/*
 * Shares one writable database among nested or concurrent use calls by counting them. The first
 * open fetches writableDatabase and the last close shuts it, with both steps synchronized so the
 * count and the stored database stay in step.
 */
package com.jallalia.encryptalbum.db.core

import android.content.Context
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.database.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?,
             factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {
    private var db: SQLiteDatabase? = null
    private val counter = AtomicInteger()

    /**
     * The finally block lowers the count even when f throws, so the database is not left open.
     */
    public fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized private fun openDatabase(): SQLiteDatabase {
        if (counter.incrementAndGet() == 1) db = writableDatabase
        return db!!
    }

    @Synchronized private fun closeDatabase() {
        if (counter.decrementAndGet() == 0) db?.close()
    }
}
