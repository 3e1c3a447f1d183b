/*
 * Shows and edits the call notification sound and vibration switches, which are stored in the
 * notice settings object from CacheHelper. Each row click flips its switch, saves only that field,
 * then reloads both switches from the cache so the screen matches what was stored.
 */
package com.jallalia.module.setting.ui.notice

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.setting.R
import kotlinx.android.synthetic.main.activity_notice_call_set.*

class NoticeCallSetActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_notice_call_set
    }

    override fun initUI() {

        item_sound.setOnClickListener {
            // The switch is flipped first so saveSet receives the new state; initEventAndData then
            // resets both switches from the saved values.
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
        setLltView(noticeSet.callSound, noticeSet.callVibration)
    }


    fun setLltView(sound: Boolean, vibration: Boolean) {
        sh_sound.isChecked = sound
        sh_vibration.isChecked = vibration
    }

    // A null argument leaves that field as it is. The whole object is read, patched and saved
    // back, so the other settings keep their values.
    fun saveSet(sound: Boolean? = null, vibration: Boolean? = null) {
        val ns = CacheHelper.getInstance().getNoticeSet()
        sound?.let { ns.callSound = it }
        vibration?.let { ns.callVibration = it }
        CacheHelper.getInstance().saveNoticeSet(ns)
    }

}
