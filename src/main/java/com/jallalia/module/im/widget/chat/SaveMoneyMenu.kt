/*
 * Horizontal bar of up to three menu buttons filled from a BeanSaveMoneyMenu, either one passed in
 * or the one SaveMoneyAccount returns. An item with an empty name hides its button. A named item
 * shows its button, and a click opens its url, or else sends its word, or else does nothing.
 * animUpDownTranslate swaps two views by sliding one down before showing the other.
 */
package com.jallalia.module.im.widget.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanSaveMoneyMenu
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.module.im.R

/**
 * 省钱账号的底部菜单：键盘按钮（切回输入框）和服务器下发的三个菜单项。
 * A menu item with a url opens it in the in-app browser; otherwise its word is sent to the account.
 */
class SaveMoneyMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * The buttons are in the same order as the three items built in updateMenu, so index i of each
     * list matches.
     */
    private val menuViews: List<TextView>

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_save_money_menu, this, true)
        menuViews = listOf(
            findViewById(R.id.tv_menu_first),
            findViewById(R.id.tv_menu_second),
            findViewById(R.id.tv_menu_third)
        )
    }

    /** Shows the menu last saved for the account, if any. */
    fun updateMenu() {
        // When no menu is returned, the buttons keep whatever they showed before.
        SaveMoneyAccount.getMenu()?.let { updateMenu(it) }
    }

    fun updateMenu(data: BeanSaveMoneyMenu) {
        val items = listOf(
            BeanSaveMoney(data.firstMenu, data.firstMenuType, data.firstWord, data.firstPic, data.firstUrl),
            BeanSaveMoney(data.secondMenu, data.secondMenuType, data.secondWord, data.secondPic, data.secondUrl),
            BeanSaveMoney(data.thirdMenu, data.thirdMenuType, data.thirdWord, data.thirdPic, data.thirdUrl)
        )
        // Buttons are reused across calls, so a hidden one is shown again and its click listener
        // replaced.
        items.forEachIndexed { index, item ->
            val view = menuViews[index]
            // Gson may leave a missing name null despite the declared type.
            val name: String? = item.menu
            if (TextUtils.isEmpty(name)) {
                view.gone()
            } else {
                view.visible()
                view.text = name
                view.setOnClickListener { onMenuClick(item) }
            }
        }
    }

    private fun onMenuClick(item: BeanSaveMoney) {
        val url: String? = item.url
        val word: String? = item.word
        // The url wins when both url and word are set, and the item's name goes along as the page
        // title.
        if (!TextUtils.isEmpty(url)) {
            AroUtils.goWebActivity(url!!, item.menu)
        } else if (!TextUtils.isEmpty(word)) {
            SaveMoneyAccount.sendTextMessage(word!!, true)
        }
    }

    /**
     * Slides downView out downwards over 300 ms, then shows upView in its place.
     */
    fun animUpDownTranslate(downView: View, upView: View) {
        // The view moves from no offset to its own full height downwards, with no horizontal
        // movement.
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        )
        anim.duration = 300
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Without fillAfter the view would return to its place when the animation ends, so
                // it is hidden at that point.
                downView.gone()
                upView.visible()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        downView.startAnimation(anim)
    }
}
