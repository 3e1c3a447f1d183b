/*
 * Two rows go into e_group_album through AlbumDBHelper's writable database, are read back ordered
 * by uploadTime descending and parsed by GroupAlbumRowParser; a delete by fileId then leaves only
 * the other row, and the closed helper is finally asked to delete.
 */
package com.jallalia.encryptalbum.db

import android.app.Application
import com.jallalia.encryptalbum.bean.GroupAlbumDbBean
import com.jallalia.encryptalbum.db.core.AlbumDBHelper
import com.jallalia.encryptalbum.db.core.delete
import com.jallalia.encryptalbum.db.core.insert
import com.jallalia.encryptalbum.db.core.select
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The album database keeps pending group-album uploads (e_group_album) until they finish, newest first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupAlbumStoreTest {

    @Test
    fun pendingUploadsAreListedNewestFirstAndRemovedByTask() {
        val helper = AlbumDBHelper(RuntimeEnvironment.getApplication(), "album_test.db", "pwd")
        val db = helper.writableDatabase
        db.insert("e_group_album", "uploadTime" to 100L, "fileId" to 7L, "albumId" to 501L, "content" to "[a]")
        // This row's content is null, to check how the parser treats a missing value.
        db.insert("e_group_album", "uploadTime" to 200L, "fileId" to 8L, "albumId" to 502L, "content" to null)
        fun list() = db.select("e_group_album").orderBy("uploadTime", SqlOrderDirection.DESC).parseList(GroupAlbumRowParser())
        // The 200 row comes before the 100 row, and its null content is expected to parse as an
        // empty string.
        assertEquals(listOf(GroupAlbumDbBean(502L, 8L, ""), GroupAlbumDbBean(501L, 7L, "[a]")), list())
        // The {id} placeholder is bound from "id" to 8L, and the returned count of 1 shows exactly
        // one row matched.
        assertEquals(1, db.delete("e_group_album", "fileId = {id}", "id" to 8L))
        assertEquals(listOf(GroupAlbumDbBean(501L, 7L, "[a]")), list())
        helper.close()
        // onDelete is called only after close and is expected to report true.
        assertTrue(helper.onDelete())
    }
}
