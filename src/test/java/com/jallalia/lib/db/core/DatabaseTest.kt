/*
 * Each test gets a newly opened writable database, with a `friend` table holding three rows, and
 * runs the lib.db.core builders against it: select with bound arguments and descending order,
 * update, delete with named arguments, and transactions. The `db` field is set again by `open`
 * before every test, and `uids` is the shared read-back that the assertions compare against.
 */
package com.jallalia.lib.db.core

import android.app.Application
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.database.SQLiteOpenHelper
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.TEXT
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Anko-style query builders of lib.db.core, run on the WCDB stand-in as the app's DB helpers run them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {

    private lateinit var db: SQLiteDatabase

    @Before
    fun open() {
        // The helper's `onCreate` and `onUpgrade` do nothing because the table is created right
        // after the database is opened.
        db = object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            override fun onCreate(db: SQLiteDatabase?) {}
            override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        db.createTable("friend", true, "uid" to INTEGER + PRIMARY_KEY, "name" to TEXT, "star" to INTEGER)
        db.insert("friend", "uid" to 1L, "name" to "ann", "star" to true)
        // The apostrophe in "bob's" checks that values reach SQL as bound parameters and are not
        // spliced into the text.
        db.insert("friend", "uid" to 2L, "name" to "bob's", "star" to false)
        db.insert("friend", "uid" to 3L, "name" to null, "star" to 0)
    }

    /**
     * Selects only `uid` for rows matching `where`, with `args` bound in order to the `?` marks,
     * sorted by `uid` descending. Column 0 of each cursor row is collected, so no match gives an
     * empty list.
     */
    private fun uids(where: String, vararg args: String): List<Long> =
        db.select("friend", "uid").whereSimple(where, *args).orderBy("uid", SqlOrderDirection.DESC)
            .exec { val l = ArrayList<Long>(); while (moveToNext()) l.add(getLong(0)); l }

    @Test
    fun selectBindsArgumentsAndOrders() {
        assertEquals(listOf(2L), uids("name = ?", "bob's"))
        // Rows 2 (false) and 3 (0) both match "0", and DESC order puts 3 first, giving [3, 2].
        assertEquals(listOf(3L, 2L), uids("star = ?", "0"))
    }

    @Test
    fun updateChangesOnlyMatchingRows() {
        // Only row 3 gets "carl", so the returned affected-row count is 1.
        assertEquals(1, db.update("friend", "name" to "carl").whereArgs("uid = 3").exec())
        assertEquals(listOf(3L), uids("name = ?", "carl"))
        assertEquals(listOf(1L), uids("name = ?", "ann"))
    }

    @Test
    fun deleteBindsNamedArgumentsAsParameters() {
        // `{n}` and `{s}` take the paired values. Only bob's row matches, leaving rows 3 and 1.
        assertEquals(1, db.delete("friend", "name = {n} AND star = {s}", "n" to "bob's", "s" to false))
        assertEquals(listOf(3L, 1L), uids("1 = 1"))
        // With no condition, the two remaining rows are deleted and the count is 2.
        assertEquals(2, db.delete("friend"))
        assertEquals(emptyList<Long>(), uids("1 = 1"))
    }

    @Test
    fun abortedTransactionWritesNothingAndOtherErrorsPropagate() {
        db.transaction {
            insert("friend", "uid" to 4L, "name" to "dan")
            // Throwing `TransactionAbortException` ends the block without reaching the caller, and
            // the insert of uid 4 is rolled back.
            throw TransactionAbortException()
        }
        assertEquals(emptyList<Long>(), uids("uid = ?", "4"))
        // Any other exception comes out of `transaction` unchanged, and uid 5 is not kept.
        val thrown = runCatching { db.transaction { insert("friend", "uid" to 5L); error("boom") } }.exceptionOrNull()
        assertEquals("boom", thrown?.message)
        assertEquals(emptyList<Long>(), uids("uid = ?", "5"))
        // A block that returns normally commits its insert.
        db.transaction { insert("friend", "uid" to 6L) }
        assertEquals(listOf(6L), uids("uid = ?", "6"))
    }

    @Test(expected = IllegalStateException::class)
    fun namedArgumentWithoutValueIsRefused() {
        // The named argument `{missing}` has no matching pair (only `uid` is given), so the call
        // throws `IllegalStateException`.
        db.delete("friend", "uid = {missing}", "uid" to 1)
    }
}
