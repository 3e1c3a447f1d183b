/*
 * Adapts a no-argument block into a database callback that ignores the database it receives.
 */
package com.jallalia.lib.db.mgr

import com.tencent.wcdb.database.SQLiteDatabase

internal class BatchTransaction(private val block: () -> Unit) : (SQLiteDatabase) -> Unit {
    override fun invoke(transaction: SQLiteDatabase) {
        block()
    }
}
