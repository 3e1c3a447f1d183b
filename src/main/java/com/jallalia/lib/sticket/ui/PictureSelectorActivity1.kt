/*
 * Extends the library picture selector and hides its bottom bar when the camera option is off.
 */
package com.jallalia.lib.sticket.ui

import android.os.Bundle
import android.view.View
import com.jallalia.lib.extend.gone
import com.jallalia.lib.sticket.R
import com.luck.picture.lib.PictureSelectorActivity

/**
 * 描述 ：去除不需要的功能占位
 */
class PictureSelectorActivity1 : PictureSelectorActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so that config and the rl_bottom view already exist.
        if(!config.camera){
            val rlBottom = findViewById<View>(R.id.rl_bottom)
            rlBottom.gone()
        }
    }
}
