/*
 * Callback that receives one newest local image as a LocalMedia.
 */
package com.jallalia.module.im.widget.chat.newestimage

import com.luck.picture.lib.entity.LocalMedia

interface INewestImageLoadedListener {
    fun onNewestImageLoadedListener(image: LocalMedia)
}
