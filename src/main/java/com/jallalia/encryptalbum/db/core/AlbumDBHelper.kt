/*
 * Opens the album database as an encrypted WCDB file at version 2, passing the given password as
 * bytes together with a fixed cipher spec. onCreate makes the album, file and group album tables,
 * each with an auto-increment dbId key. onUpgrade adds only the group album table, for databases
 * made at version 1 or earlier. onDelete removes the database file found from the stored path.
 */
package com.jallalia.encryptalbum.db.core

import android.content.Context
import com.tencent.wcdb.DatabaseErrorHandler
import com.tencent.wcdb.database.SQLiteCipherSpec
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.database.SQLiteOpenHelper
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT

/***
 * 仓库的数据库
 * */
class AlbumDBHelper(var context: Context, var path: String, var pwd: String) : SQLiteOpenHelper(
    context, path, pwd.toByteArray(), cipher, null, DEFAULT_VERSION, errorHandler
) {

    /**
     * Runs only for a new file; all three tables share the column names in DBConstant, so
     * ALBUM_SIZE and FILE_SIZE are both "size".
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.createTable(
            DBConstant.TABLE_ALBUM,
        true,
        DBConstant.COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
        DBConstant.ALBUM_ID to INTEGER,
        DBConstant.ALBUM_NAME to TEXT,
        DBConstant.ALBUM_SIZE to INTEGER,
        DBConstant.ALBUM_CREATE_TIME to INTEGER,
        DBConstant.ALBUM_UPDATE_TIME to INTEGER
        )

        db?.createTable(
            DBConstant.TABLE_FILE,
            true,
            DBConstant.COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            DBConstant.FILE_ID to INTEGER,
            DBConstant.ALBUM_ID to INTEGER,
            DBConstant.FILE_TYPE to INTEGER,
            DBConstant.FILE_CONTENT to TEXT,
            DBConstant.FILE_UPLOAD_TIME to INTEGER,
            DBConstant.FILE_SIZE to INTEGER,
            DBConstant.FILE_EXTRA to TEXT,
            DBConstant.FILE_UPLOAD_STATUS to INTEGER
        )

        db?.createTable(
            DBConstant.TABLE_GROUP_ALBUM,
            true,
            DBConstant.COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            DBConstant.FILE_ID to INTEGER,
            DBConstant.ALBUM_ID to INTEGER,
            DBConstant.FILE_CONTENT to TEXT,
            DBConstant.FILE_UPLOAD_TIME to INTEGER
        )
    }

    /**
     * The group album columns here must match those in onCreate, or upgraded and new installs end
     * up with different tables.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion <= 1) {
            db?.createTable(
                DBConstant.TABLE_GROUP_ALBUM,
                true,
                DBConstant.COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                DBConstant.FILE_ID to INTEGER,
                DBConstant.ALBUM_ID to INTEGER,
                DBConstant.FILE_CONTENT to TEXT,
                DBConstant.FILE_UPLOAD_TIME to INTEGER
            )
        }
    }

    /**
     * Returns the result of deleteDatabase.
     */
    fun onDelete(): Boolean{
        return SQLiteDatabase.deleteDatabase(context.getDatabasePath(path))
    }

    companion object {
        /**
         * Raising this runs onUpgrade on existing files, so each new version needs its own branch
         * there.
         */
        private const val DEFAULT_VERSION = 2
        /**
         * An existing file can be opened only with the same page size and SQLCipher version it was
         * written with.
         */
        val cipher: SQLiteCipherSpec = SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3)
        //错误
        val errorHandler: DatabaseErrorHandler = DatabaseErrorHandler {

        }
    }
}
