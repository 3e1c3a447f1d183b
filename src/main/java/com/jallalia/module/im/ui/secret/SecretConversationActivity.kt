/*
 * Hosts a private conversation screen that switches between three fragments in one container: a
 * password check page, a navigation page and the private conversation list. Setup attaches the
 * presenter and registers with EventBus. initEventAndData then picks the first page from whether
 * the user has a private password and whether the intent asked to skip the check. Each view method
 * sets a shared IMConfig flag, shows its fragment through showFragment and reconfigures the action
 * bar. EventBus events update the title or bring the list forward, results from other screens
 * re-run checkViewState, and sharing goes through the presenter, which calls back
 * renderShareKouling or renderShareFail.
 */
package com.jallalia.module.im.ui.secret

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.SizeUtils
import com.jallalia.im.basic.event.EventGetOffline
import com.jallalia.im.basic.event.EventRefreshSecret
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.EventTouch
import com.jallalia.lib.common.http.OtherSocketApi
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.lang.ref.WeakReference
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_private_conversation.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered under a route path, so other modules can open this screen by path instead of by
 * class.
 */
@Route(path = "/im/private_cvsn")
class SecretConversationActivity : BaseActivity(), SecretConversationContract.View {
    /**
     * Read from the intent's extra id in initUI. It is passed to the settings screen, and in
     * onActivityResult it decides between re-checking the view state and returning to the main
     * activity.
     */
    @Deprecated("版本迭代中已没使用，只会是null")
    var mFriendId: Long? = null
    /**
     * All three fragments are created lazily by the view methods and then reused; showFragment
     * hides whichever of them is not the target.
     */
    private var mNavigationFragment: NavigationKoulingFragment? = null
    private var mCheckKoulingFragment: CheckKoulingFragment? = null
    private var mSecretConversationFragment: SecretConversationFragment? = null
    /**
     * Filled from the intent's extra type in initEventAndData. Only true skips the password check,
     * so null and false both lead to the check page when a password is set.
     */
    private var mIsIgnorePassword: Boolean? = false
    /**
     * Created in initUI; onDestroy, checkViewState and the event handlers all use it, so none of
     * them may run before initUI.
     */
    private lateinit var mSecretConversationPresenter: SecretConversationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the theme is in place before the base class inflates the
        // layout from getContentViewId.
        initTheme()
        super.onCreate(savedInstanceState)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_private_conversation
    }

    /**
     * The presenter is attached before onCreated is called on it, and the EventBus registration
     * here is balanced by the unregister call in onDestroy.
     */
    override fun initUI() {
        mFriendId = intent.getExtraId() as? Long
        mSecretConversationPresenter = SecretConversationPresenter()
        mSecretConversationPresenter.attachView(this)
        mSecretConversationPresenter.onCreated()
        EventBusUtils.register(this)
    }

    override fun initEventAndData() {
        // The as? cast gives null when the extra is missing or has another type, and null behaves
        // like false in the checks below.
        mIsIgnorePassword = intent.getExtraType() as? Boolean
        val userInfo = UserInfoUtils.getInstance()
            .getUserInfo()
        // A missing or empty password, including the case where there is no user info, opens the
        // list directly. Otherwise the list opens only when the skip flag is true; for example,
        // password "1234" with the flag false shows the check page.
        if (TextUtils.isEmpty(userInfo?.privatePassword)) {
            viewSecretConversation()
        } else if (mIsIgnorePassword == true) {
            viewSecretConversation()
        } else {
            viewCheckKouling()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch, including touches that children later consume, is posted with raw screen
        // coordinates before normal dispatch.
        EventBusUtils.post(EventTouch(ev.rawX.toInt(), ev.rawY.toInt()))
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag that viewSecretConversation sets, so IMConfig no longer marks the
        // private list as active.
        IMConfig.setIS_PRIVATE_CONVERSATION(false)
        mSecretConversationPresenter.onDestroy()
        EventBusUtils.unregister(this)
    }

    fun checkViewState() {
        // A size of zero or less shows the navigation page in its no-conversation mode; any larger
        // size shows the list.
        if (mSecretConversationPresenter.secretConversationSize <= 0) {
            viewNavigation(MORE_DIALOG_TYPE_NAVIGATION_NO_CONVERSATION)
        } else {
            viewSecretConversation()
        }
    }

    /**
     * An existing fragment only gets its type updated, so repeated calls reuse the instance that
     * is already in the container.
     */
    fun viewNavigation(navigationType: Int) {
        IMConfig.setIS_PRIVATE_CONVERSATION(false)
        if (mNavigationFragment == null) {
            mNavigationFragment = NavigationKoulingFragment.newInstance(navigationType)
        } else {
            mNavigationFragment!!.mTypeForNavigation = navigationType
        }
        showFragment(mNavigationFragment!!)
        tv_secret_title.gone()
        cusActionBar.setMoreVisibility(true)
        // The password is read when the button is clicked, so a password set after this page
        // opened changes the dialog type sent to settings.
        cusActionBar.more.setOnClickListener {
            val userInfo = UserInfoUtils.getInstance()
                .getUserInfo()
            if (TextUtils.isEmpty(userInfo?.privatePassword)) {
                goSetting(MORE_DIALOG_TYPE_NAVIGATION_NO_KOULING)
            } else {
                goSetting(MORE_DIALOG_TYPE_NAVIGATION_NO_CONVERSATION)
            }
        }
        cusActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bg_color))
    }

    /**
     * The progress dialog stays up until renderShareKouling or renderShareFail dismisses it.
     */
    fun invitatonShare() {
        ProgressDialog.getInstance()
            .show(mActivity)
        mSecretConversationPresenter.sharePrivateCode()
    }

    override fun renderShareKouling(code: String) {
        // Builds the web address, a language path and then "/invite/friends?t=<code>", adding &a=
        // and &n= only when user info exists. For example, language "en" and code "ab c" give
        // ".../en/invite/friends?t=ab+c". Any language other than the four listed falls back to
        // "/zh".
        val url = StringBuffer()
        url.append(HttpCons.webAddr.toString())
        when (IntlUtils.getLanguage()) {
            "th" -> url.append("/th")
            "en" -> url.append("/en")
            "vi" -> url.append("/vi")
            "id" -> url.append("/id")
            else -> url.append("/zh")
        }
        url.append("/invite/friends?")
        url.append("t=" + URLEncoder.encode(code, "UTF-8"))
        val userInfo = UserInfoUtils.getInstance()
            .getUserInfo()
        if (userInfo != null) {
            url.append("&a=" + URLEncoder.encode(userInfo.userIcon, "UTF-8"))
            url.append("&n=" + URLEncoder.encode(userInfo.nickname, "UTF-8"))
        }
        Mloger.e("----------url==>$url")
        // The safe call means nothing is posted if the action bar view is null. Otherwise the
        // dialog is dismissed and the share sheet opens 300 ms later.
        cusActionBar?.postDelayed({
            ProgressDialog.getInstance()
                .dismiss()
            ShareUtils(mActivity).setTitle(getString(R.string.secret_invite_share_title))
                .setContent(getString(R.string.secret_invite_share_content))
                .setWebUrl(url.toString())
                .setInviteSuc(true)
                .show()
        }, 300)
    }

    /**
     * Follows the success path: the same 300 ms delay, then the progress dialog is dismissed and
     * the message is shown as a short toast.
     */
    override fun renderShareFail(msg: String) {
        cusActionBar?.postDelayed({
            ProgressDialog.getInstance()
                .dismiss()
            ToastUtil.showShort(msg)
        }, 300)
    }

    /**
     * Passes mFriendId along, so the settings screen receives the same id this activity was opened
     * with.
     */
    private fun goSetting(dialogType: Int) {
        SecretConversationSettingActivity.go(this, dialogType, mFriendId)
    }

    /**
     * 进入验证口令页面
     */
    private fun viewCheckKouling() {
        // Cleared because the check page hides the list; viewSecretConversation sets it again once
        // access is granted.
        IMConfig.setIS_PRIVATE_CONVERSATION(false)
        if (mCheckKoulingFragment == null) {
            mCheckKoulingFragment = CheckKoulingFragment.newInstance()
        }
        showFragment(mCheckKoulingFragment!!)
        tv_secret_title.gone()
        cusActionBar.setMoreVisibility(false)
        cusActionBar.setBackgroundColor(Color.WHITE)
    }

    /**
     * 进入私密会话列表页
     */
    private fun viewSecretConversation() {
        // Set before the list is shown; viewNavigation, viewCheckKouling and onDestroy each clear
        // it.
        IMConfig.setIS_PRIVATE_CONVERSATION(true)
        if (mSecretConversationFragment == null) {
            mSecretConversationFragment = SecretConversationFragment.newInstance()
        }
        showFragment(mSecretConversationFragment!!)
        tv_secret_title.visible()
        cusActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f7f7f8_94))
        cusActionBar.setMoreVisibility(true)
        // Replaces any listener that viewNavigation set, so while the list is shown the more
        // button opens settings with the normal type.
        cusActionBar.more.setOnClickListener {
            goSetting(MORE_DIALOG_TYPE_NAVIGATION_NO_NORMAL)
        }
        cusActionBar.more2.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_secret_wx_share,
            0,
            0,
            0
        )
        cusActionBar.more2.visible()
        // Debounced so that rapid taps do not start several share requests. Each accepted tap
        // records a share and then requests the invite code.
        cusActionBar.more2.setOnDebouncedClickListener {
            OtherSocketApi.analysisShareRecord()
            invitatonShare()
        }
        showGuide(cusActionBar.more2)
        // If a private call is active, opening the list also takes the user back to the voice call
        // screen.
        if (RtcStarer.isInPrivateRtc()) {
            RtcStarer.goRtcVoiceChat()
        }
    }

    private fun showGuide(v: View) {
    }

    /**
     * Shows only when no private password exists and the stored flag is unset. The flag is written
     * before the popup appears, so the tip appears at most once while that flag stays true.
     */
    fun showHasFriendTips() {
        val userInfo = UserInfoUtils.getInstance()
            .getUserInfo()
        if (!TextUtils.isEmpty(userInfo?.privatePassword)) return
        if (SPUtils.get("guide_secret_friend_set_pwd", false)) return
        SPUtils.put("guide_secret_friend_set_pwd", true)
        val popup = EasyPopup(mActivity)
            .setContentView(R.layout.popup_secret_friend_set_pwd_guide, -2, -2)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.EnlargeAnimation)
            .setDimValue(0F)
            .createPopup()
        popup.showAtAnchorView(
            cusActionBar.more,
            2,
            4,
            -SizeUtils.dp2px(9f),
            -SizeUtils.dp2px(3f)
        )
        // The popup is held weakly so the dismissal 3000 ms later does not keep it alive; if it
        // has already been collected, nothing happens.
        val reference = WeakReference(popup)
        cusActionBar.more.postDelayed({
            val pop = reference.get()
            pop?.dismiss()
        }, 3000)
    }

    /**
     * Adds the fragment only once, hides the other two if they exist, then shows the target, so
     * all three stay added and keep their state while switching. commitAllowingStateLoss lets the
     * switch run even after state has been saved.
     */
    private fun showFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (!fragment.isAdded) {
            ft.add(R.id.fl_container, fragment)
        }
        if (mCheckKoulingFragment != null) {
            if (fragment !== mCheckKoulingFragment) {
                ft.hide(mCheckKoulingFragment!!)
            }
        }
        if (mNavigationFragment != null) {
            if (fragment !== mNavigationFragment) {
                ft.hide(mNavigationFragment!!)
            }
        }
        if (mSecretConversationFragment != null) {
            if (fragment !== mSecretConversationFragment) {
                ft.hide(mSecretConversationFragment!!)
            }
        }
        ft.show(fragment)
        ft.commitAllowingStateLoss()
    }

    /**
     * Both connection events and offline-data events call setConnectStatus on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventConnect) {
        setConnectStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGetOffline) {
        setConnectStatus()
    }

    private fun setConnectStatus() {
        // Does nothing unless the title is shown, and only viewSecretConversation makes it
        // visible.
        if (!tv_secret_title.isShown) return
        when (IMWebSocket.getInstance().authStatus) {
            // When authenticated, the title shows the receiving text while offline data is being
            // fetched and the normal title otherwise.
            WSConnect.SUSS -> if (!IMManager.getInstance()
                    .isGetOfflineData) {
                tv_secret_title.text = getString(R.string.im_private_conversation)
            } else {
                tv_secret_title.text = getString(R.string.im_msg_receiving)
            }
            // The connecting and failed texts are shown only if that state still holds 3000 ms
            // later, so short changes do not flicker the title.
            WSConnect.ING -> cusActionBar.postDelayed({
                if (IMWebSocket.getInstance().authStatus === WSConnect.ING) {
                    tv_secret_title.text = getString(R.string.im_conncting)
                }
            }, 3000)
            WSConnect.FAIL -> cusActionBar.postDelayed({
                if (IMWebSocket.getInstance().authStatus === WSConnect.FAIL) {
                    tv_secret_title.text = getString(R.string.im_not_connected)
                }
            }, 3000)
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with one of the three listed request codes act. Code 120 always
        // re-checks the view; the other two go to the main activity when a friend id is present.
        if (resultCode != RESULT_OK) return
        if (requestCode == 101 || requestCode == 120 || requestCode == 10001) {
            if (mFriendId == null || requestCode == 120) {
                checkViewState()
            } else {
                // The id is stored in IMConfig before the main activity is opened with argument 0.
                IMConfig.setIS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET(mFriendId)
                AroUtils.goMainActivity(0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshSecret) {
        Mloger.e(
            "------------EventRefreshSecret----------------" + (mSecretConversationPresenter.secretConversationSize > 0 && (mSecretConversationFragment == null || mSecretConversationFragment!!.isHidden))
        )
        // The list is brought forward only when conversations exist, the password check page is
        // not showing and the list is not already visible, so repeated refresh events do not
        // rebuild it.
        if (mCheckKoulingFragment != null && !mCheckKoulingFragment!!.isHidden) return
        if (mSecretConversationPresenter.secretConversationSize > 0) {
            if (mSecretConversationFragment == null || mSecretConversationFragment!!.isHidden) {
                viewSecretConversation()
            }
        }
    }

    /**
     * The popup is dismissed after 1200 ms if it is still showing; unlike showHasFriendTips, no
     * stored flag limits how often it appears.
     */
    fun showFeedGuide() {
        val popup = EasyPopup(this)
            .setContentView(R.layout.guide_feedback, -2, -2)
            .setInputMethodMode(1)
            .setFocusAndOutsideEnable(true)
            .setFocusable(false)
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.EnlargeAnimation)
            .setDimValue(0F)
            .createPopup()
        popup.showAtAnchorView(
            cusActionBar.more,
            2,
            4,
            -SizeUtils.dp2px(10f),
            0
        )
        val more = cusActionBar.more
        more?.postDelayed({
            if (popup.isShowing) {
                popup.dismiss()
            }
        }, 1200)
    }

    companion object {
        /**
         * Dialog types passed to the settings screen; checkViewState also uses value 1 as the
         * navigation fragment type.
         */
        val MORE_DIALOG_TYPE_NAVIGATION_NO_KOULING = 0
        val MORE_DIALOG_TYPE_NAVIGATION_NO_CONVERSATION = 1
        val MORE_DIALOG_TYPE_NAVIGATION_NO_NORMAL = 2
    }
}
