/*
 * Implements every section-bar callback with an empty body. Subclasses can then override only the
 * events they need, and all other events are ignored.
 */
package com.jallalia.videocrop.widget

open class SimpleIChooseVideoSectionBar : ChooseVideoSectionBar.IChooseVideoSectionBar {

    override fun onStartScroll() {

    }

    override fun onTouchDown(view: ChooseVideoSectionBar, x: Float, y: Float) {

    }

    override fun notifyHanlerTouchDown() {

    }

    override fun notifyHanlerTouchUp() {

    }

    override fun notifyHandlerLeftTimePos(timeAt: Long) {

    }

    override fun notifyHandlerRightTimePos(timeAt: Long) {

    }

    override fun onScrollingSeekPosition(timeAt: Long) {
    }

    override fun onScrollStoped() {
    }

    override fun notifySectionTimeLen(duration: Long) {

    }
}
