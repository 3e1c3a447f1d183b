// Stand-in for BadgeView's q.rorbin.badgeview.Badge (not served): the badge settings the code chains.
package q.rorbin.badgeview

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Declares only some of the library Badge interface's methods.
 */
interface Badge {
    fun bindTarget(view: View): Badge
    fun setBadgeNumber(badgeNum: Int): Badge
    fun setBadgeText(badgeText: String?): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setBadgeBackground(drawable: Drawable?): Badge
    fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge
    fun setGravityOffset(offset: Float, isDpValue: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun setShowShadow(showShadow: Boolean): Badge
    fun hide(animate: Boolean)
}
