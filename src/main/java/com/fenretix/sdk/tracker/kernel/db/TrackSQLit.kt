package com.fenretix.sdk.tracker.kernel.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenretix.sdk.tracker.kernel.TrackInstaller
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The tracker's record store: one table of JSON records by type (1 user, 2 network), marked
 * when uploaded. Writes run one at a time on a background thread.
 */
object TrackSQLit {

    private val executor = Executors.newSingleThreadExecutor()

    private class Helper(context: Context) : SQLiteOpenHelper(context, "wbx_track.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `TRACK`(`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`TYPE` INTEGER, `RECORD` TEXT, `UPLOADED` INTEGER DEFAULT 0, `CREATE_TIME` INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private val helper by lazy { Helper(TrackInstaller.getApplicationContext()) }

    /** Stores a record of the type; resolves to its row id. */
    fun insert(type: Int, record: String): Future<Long> = executor.submit<Long> {
        val values = ContentValues()
        values.put("TYPE", type)
        values.put("RECORD", record)
        values.put("CREATE_TIME", System.currentTimeMillis())
        helper.writableDatabase.insert("TRACK", null, values)
    }

    /** Up to count records of the type not yet uploaded, oldest first: id to record. */
    fun fetchNotUploaded(type: Int, count: Int): Future<LinkedHashMap<Long, String>> =
        executor.submit<LinkedHashMap<Long, String>> {
            val result = LinkedHashMap<Long, String>()
            helper.readableDatabase.rawQuery(
                "SELECT `ID`, `RECORD` FROM `TRACK` WHERE `TYPE`=? AND `UPLOADED`=0 ORDER BY `ID` ASC LIMIT ?",
                arrayOf(type.toString(), count.toString())
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    result[cursor.getLong(0)] = cursor.getString(1)
                }
            }
            result
        }

    /** Marks the records uploaded; resolves to the number marked. */
    fun markUploaded(ids: Collection<Long>): Future<Int> = executor.submit<Int> {
        var marked = 0
        val values = ContentValues()
        values.put("UPLOADED", 1)
        for (id in ids) {
            marked += helper.writableDatabase.update("TRACK", values, "`ID`=?", arrayOf(id.toString()))
        }
        marked
    }

    /** Deletes the uploaded records; resolves to the number deleted. */
    fun deleteByUploaded(): Future<Int> = executor.submit<Int> {
        helper.writableDatabase.delete("TRACK", "`UPLOADED`=?", arrayOf("1"))
    }
}
