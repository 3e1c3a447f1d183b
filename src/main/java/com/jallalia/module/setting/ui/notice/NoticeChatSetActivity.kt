/*
 * Shows and edits the chat notification sound and vibration switches in CacheHelper's notice
 * settings. Each row click flips a switch, saves that one field, then reloads both switches from
 * the cache.
 */
package com.jallalia.module.setting.ui.notice

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.setting.R
import kotlinx.android.synthetic.main.activity_notice_chat_set.*

class NoticeChatSetActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_notice_chat_set
    }

    override fun initUI() {
        item_sound.setOnClickListener {
            sh_sound.isChecked = !sh_sound.isChecked
            saveSet(sound = sh_sound.isChecked)
            initEventAndData()
        }

        item_vibration.setOnClickListener {
            sh_vibration.isChecked = !sh_vibration.isChecked
            saveSet(vibration = sh_vibration.isChecked)
            initEventAndData()
        }
    }

    override fun initEventAndData() {
        val noticeSet = CacheHelper.getInstance().getNoticeSet()
        // These are the same sound and vibration fields that the sound and vibration rows in
        // NoticeSetActivity write.
        setLltView(noticeSet.sound, noticeSet.vibration)
    }

    fun setLltView(sound: Boolean, vibration: Boolean) {
        sh_sound.isChecked = sound
        sh_vibration.isChecked = vibration
    }

    // The stored object is read, patched and saved whole. A null argument keeps the field's cached
    // value.
    fun saveSet(sound: Boolean? = null, vibration: Boolean? = null) {
        val ns = CacheHelper.getInstance().getNoticeSet()
        sound?.let { ns.sound = it }
        vibration?.let { ns.vibration = it }
        CacheHelper.getInstance().saveNoticeSet(ns)
    }
}
