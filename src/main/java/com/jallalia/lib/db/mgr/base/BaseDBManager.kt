/*
 * Gives managers access to the shared database through the DBManager singleton, as a deprecated
 * non-null handle and a nullable newer one. The three transaction methods all act on the non-null
 * handle from getDB().
 */
package com.jallalia.lib.db.mgr.base

import com.jallalia.lib.db.core.DBManager
import com.tencent.wcdb.database.SQLiteDatabase

open class BaseDBManager {
    @Deprecated("废弃,使用新的带有空情况的{getNewDB}", replaceWith = ReplaceWith(expression = "getNewDB()"))
    fun getDB(): SQLiteDatabase {
        return DBManager.getInstance().getDB()
    }

    @get:JvmName("db")
    val db: SQLiteDatabase
        get() = getDB()

    @Synchronized
    fun getNewDB(): SQLiteDatabase? {
        return DBManager.getInstance().getNewDB()
    }

    /**
     * JvmName keeps this getter from clashing on the JVM with the getNewDB() function.
     */
    @get:JvmName("newDB")
    val newDB: SQLiteDatabase?
        get() = getNewDB()

    fun beginTransaction() {
        getDB().beginTransaction()
    }

    fun setTransactionSuccessful() {
        getDB().setTransactionSuccessful()
    }

    fun endTransaction() {
        getDB().endTransaction()
    }
}
