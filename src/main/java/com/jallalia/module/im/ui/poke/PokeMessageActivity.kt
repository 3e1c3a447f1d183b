/*
 * Screen that shows the current user's avatar and name beside a fixed message, with two image
 * buttons. initEventAndData reads the user info once from the UserInfoUtils singleton and fills
 * the views. initViewClick calls super first, so the base class's click setup is kept, and then
 * attaches the ignore and start-chat listeners, each of which hands off to a private method.
 */
package com.jallalia.module.im.ui.poke

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R

class PokeMessageActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_poke_message
    }

    override fun initEventAndData() {
        // When no user info is stored, the whole block is skipped and every view keeps its layout
        // default, including the initial visibility of tvGroupName.
        val userInfo = UserInfoUtils.getInstance().userInfo
        if (userInfo != null) {
            val userIcon: String? = userInfo.userIcon
            ImageLoader.loadAvatar(userIcon, findViewById(R.id.imgUserIcon))
            // The same friend name goes into both tvGroupName and tvUserName, and tvGroupName is
            // also forced visible.
            findViewById<TextView>(R.id.tvGroupName).text = userInfo.getFriendName()
            findViewById<TextView>(R.id.tvGroupName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvUserName).text = userInfo.getFriendName()
            findViewById<TextView>(R.id.tvMessage).text = "\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929\u5feb\u6765\u804a\u5929"
        }
    }

    override fun initViewClick() {
        super.initViewClick()

        findViewById<ImageView>(R.id.imgIgnore).setOnClickListener{
            ignoreMessage()
        }

        findViewById<ImageView>(R.id.imgStartChat).setOnClickListener{
            chat()
        }
    }

    /**
     * Only shows a short toast; the message is not removed or marked.
     */
    private fun ignoreMessage(){
       ToastUtil.showShort("忽略")
    }

    private fun chat(){

    }
}
