/*
 * Shows an album hub for one album: the total photo count, the public album count, and an entry to
 * an encrypted album. go passes the album id and both counts as intent extras, and the lazy
 * properties read them back through the getExtra helpers. initUI fills in the counts.
 * initEventAndData routes each item's tap through AroUtils to the matching album screen.
 */
package com.jallalia.module.user.ui

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.user.R

import org.jetbrains.anko.startActivity

class AlbumEntryActivity : BaseActivity() {

    /**
     * Read lazily on first access and cast to the type go supplied.
     */
    private val mAlbumId: Long
            by lazy { intent.getExtraId() as Long }
    private val mAllPhotoCount: Int
            by lazy { intent.getExtraValue() as Int }

    private val mPublicAlbumCount: Int
            by lazy { intent.getExtraStatus() as Int }

    companion object {
        fun go(context: AppCompatActivity, albumId: Long, allPhotoCount: Int, publicAlbumItemNum: Int) {
            context.startActivity<AlbumEntryActivity>("extraId" to albumId,
                    "extraValue" to allPhotoCount,
                    "extraStatus" to publicAlbumItemNum)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_album_entry

    override fun initUI() {
        super.initUI()
        findViewById<CusUserItem>(R.id.item_moment_album).setValue(mAllPhotoCount.toString())
        findViewById<CusUserItem>(R.id.item_public_album).setValue(mPublicAlbumCount.toString())
        // The public album entry is hidden when its count is zero.
        findViewById<CusUserItem>(R.id.item_public_album).setVisibility(if (mPublicAlbumCount == 0) View.GONE else View.VISIBLE)
    }

    override fun initEventAndData() {
        findViewById<CusUserItem>(R.id.item_moment_album).setOnDebouncedClickListener {
            AroUtils.goMomentAlbumActivity(mAlbumId, mAllPhotoCount, false)
        }
        findViewById<CusUserItem>(R.id.item_public_album).setOnDebouncedClickListener {
            // Opens the same moment album screen as the first entry, but also passes the public
            // album count.
            AroUtils.goMomentAlbumActivity(mAlbumId, mAllPhotoCount, false, mPublicAlbumCount)
        }
        findViewById<CusUserItem>(R.id.item_encrypted_album).setOnDebouncedClickListener {
            AroUtils.goEncryptedAlbumActivity(mAlbumId)
        }
    }

}
