// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec (native SQLCipher library): holds the cipher
// settings the code asks for (page size, SQLCipher version). Nothing here can encrypt a file, so the stand-in
// SQLiteOpenHelper keeps them only for reference and opens a plain android.database.sqlite file.
package com.tencent.wcdb.database

class SQLiteCipherSpec {
    var pageSize: Int = 1024
        private set
    var sqlCipherVersion: Int = 0
        private set

    fun setPageSize(size: Int): SQLiteCipherSpec {
        pageSize = size
        return this
    }

    fun setSQLCipherVersion(version: Int): SQLiteCipherSpec {
        sqlCipherVersion = version
        return this
    }
}
