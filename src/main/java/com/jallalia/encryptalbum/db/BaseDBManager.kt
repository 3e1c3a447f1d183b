/*
 * Base for the table managers: each helper fetches the shared handle from DBManager and, when it
 * is present, runs the transaction calls on it.
 */
package com.jallalia.encryptalbum.db

import com.tencent.wcdb.database.SQLiteDatabase

open class BaseDBManager {
    @Synchronized
    fun getNewDB(): SQLiteDatabase? = DBManager.instance.getNewDB()

    fun beginTransaction() {
        getNewDB()?.beginTransaction()
    }

    fun setTransactionSuccessful() {
        getNewDB()?.setTransactionSuccessful()
    }

    fun endTransaction() {
        getNewDB()?.endTransaction()
    }
}
