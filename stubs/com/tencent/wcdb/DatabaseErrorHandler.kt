// Stand-in for WCDB's com.tencent.wcdb.DatabaseErrorHandler (native SQLCipher library): the callback for a
// corrupt database file; the stand-in SQLiteOpenHelper calls it when android.database.sqlite reports corruption.
package com.tencent.wcdb

import com.tencent.wcdb.database.SQLiteDatabase

fun interface DatabaseErrorHandler {
    fun onCorruption(dbObj: SQLiteDatabase)
}
