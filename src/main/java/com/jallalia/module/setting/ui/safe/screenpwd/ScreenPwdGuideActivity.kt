/*
 * A screen-lock activity entered from a guide flow: back sends the user to the main screen and
 * then closes this one, and a boolean intent extra switches statistics reporting.
 */
package com.jallalia.module.setting.ui.safe.screenpwd

import android.view.KeyEvent
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunch
import kotlinx.coroutines.delay

/**
 * 引导进来的屏幕锁
 */

open class ScreenPwdGuideActivity : ScreenPwdActivity() {
   var isStatistics = false

   override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
      // Returning true consumes the back key, so the superclass never sees it and all back
      // handling runs through onBackPressed.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         onBackPressed()
         return true
      }

      return super.onKeyDown(keyCode, event)
   }

   override fun initEventAndData() {
      super.initEventAndData()
      // A missing or non-Boolean extra yields false.
      isStatistics = getExtraStatus(intent) as? Boolean ?: false
   }

   override fun isUmengStatistics(): Boolean {
      return isStatistics
   }

   override fun onBackPressed() {
      // super is not called; finishing waits 500 ms after the main activity is started.
      AroUtils.goMainActivity()
      MMain.mLaunch {
         delay(500)
         this@ScreenPwdGuideActivity.finish()
      }
   }
}
