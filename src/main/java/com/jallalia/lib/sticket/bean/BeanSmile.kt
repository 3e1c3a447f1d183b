package com.jallalia.lib.sticket.bean

import androidx.annotation.DrawableRes

/**
 * A built-in smiley: its image and the text that stands for it ("[微笑]").
 */
class BeanSmile(@DrawableRes val icon: Int, val smileText: String)
