/*
 * Builds the user profile tab, inflating its main content from a ViewStub only once the fragment
 * first becomes visible to the user. setUserVisibleHint drives the flow: it inflates the stub and
 * wires the click handlers once, fills the profile fields through initStubData, and on the first
 * logged-in visit asks the presenter for user info. renderUserInfo then re-runs initStubData each
 * time the observed user info emits. viewStub marks whether the inflated views exist; the wallet
 * observer and onStart touch those views only when it is non-null, and onDestroyView clears it.
 */
package com.jallalia.module.user.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.app.hubert.guide.core.Controller
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.CusUserItem2
import com.jallalia.module.login.presenter.UserInfoContract
import com.jallalia.module.login.presenter.UserInfoPresenter
import com.jallalia.module.setting.bean.Cons
import com.jallalia.module.setting.bean.EventVersionPoint
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.setting.ui.about.AboutActivity
import com.jallalia.module.user.R
import com.jallalia.module.user.widget.RemoveSelectFrameLayout
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.internals.AnkoInternals
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Presenter-driven fragment whose profile views come from the ViewStub with id vs, so most view
 * lookups are only valid after setUserVisibleHint has inflated it.
 */
@RequiresPresenter(UserInfoPresenter::class)
class UserFragment : BaseMVPFragment<UserInfoPresenter>(), UserInfoContract.View {

    /** 是否有数据加载过 */
    private var isLoad = false

    /**
     * Hint badge on ll_info, created at most once by showEditTips; goPersonalActivity sets its
     * number to 0 once the user opens the personal page.
     */
    private var mEditBadgeView: Badge? = null
    /**
     * The view returned by ViewStub.inflate(); non-null means the profile views exist. Reset in
     * onDestroyView so a recreated view inflates again.
     */
    private var viewStub: View? = null
    /**
     * Snapshot taken from UserInfoUtils on each initStubData run; the account copy click reads it
     * later.
     */
    private var userinfo: BeanUserInfo? = null
    /**
     * Removed whenever the fragment stops being visible to the user.
     */
    private var guideProcess: Controller? = null
    private var isResume = false
    private var isUserVisible = false

    /**
     * Created in initUI and used by the signature save click, so initUI must run before that click
     * can fire.
     */
    private lateinit var personalPresenter: PersonalPresenter

    override fun getContentViewId(): Int {
        return R.layout.fragment_user
    }

    override fun initUI() {
        requireView().findViewById<CusActionBar>(R.id.cusActionBar).setImmersionBar(this)
        personalPresenter = PersonalPresenter()
    }

    override fun initEventAndData() {
        // Observer bound to the view lifecycle; it reacts only when the pair's first value is 1
        // and the stub is inflated, because item_wallet exists only in the inflated layout.
        WalletInfoUtilsV2.getInstance().redEntryLiveData.observe(viewLifecycleOwner) {
            if (it != null && it.first == 1) {
                if (viewStub != null) {
                    if (it.second) {
                        requireView().findViewById<CusUserItem2>(R.id.item_wallet).visible()
                    } else {
                        requireView().findViewById<CusUserItem2>(R.id.item_wallet).gone()
                    }
                }
            }
        }
    }


    /**
     * Refills every profile field from the cached user info and re-attaches listeners; it does
     * nothing when logged out. Callers are setUserVisibleHint, onStart and the user-info observer,
     * so it can run many times per view.
     */
    private fun initStubData() {
        if (!UserInfoUtils.getInstance().isLogin) {
            return
        }
        requireView().findViewById<CusUserItem2>(R.id.item_favorite).setBackgroundResource(R.drawable.rect_white_top_5dp)
        requireView().findViewById<CusUserItem2>(R.id.item_setting).setBackgroundResource(R.drawable.rect_white_bottom_5dp)
        requireView().findViewById<CusUserItem2>(R.id.item_sign_in).setBackgroundResource(R.drawable.rect_white_bottom_5dp)
        userinfo = UserInfoUtils.getInstance().userInfo
        Mloger.v(userinfo.toString())
        requireView().findViewById<TextView>(R.id.tv_nick_name)?.run {
            // Falls back to the phone number when the nickname is null or empty, e.g. nickname ""
            // with cellphone "123" shows "123".
            text = if (userinfo?.nickname.isNullOrEmpty()) userinfo?.cellphone else userinfo?.nickname
        }
        // Uses "" and 0 as the VIP experience and colour when no user info is cached.
        AroProviderApi.imApi?.loadVipIcon(requireView().findViewById(R.id.tv_nick_name), requireView().findViewById(R.id.tv_vip_tag), UserInfoUtils.getInstance().isVip, userinfo?.vipExperience ?: "", userinfo?.vipColor ?: 0)
        val url = userinfo?.userIcon
        ImageLoader.loadAvatar(url, requireView().findViewById(R.id.iv_avatar))
        showEditTips()
        requireView().findViewById<AppCompatTextView>(R.id.tv_q_account)?.run {
            text = getString(R.string.txt_account, userinfo?.account)
        }
        // Accounts flagged isLiang get green text and the diamond icon; all others get the theme
        // colour with the icon gone.
        if (UserInfoUtils.getInstance().isLiang) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_q_account).setTextColor(color(R.color.green_00d394))
            requireView().findViewById<ImageView>(R.id.iv_zuan).visible()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_q_account).setTextColor(color(R.color.theme_sub_text_color))
            requireView().findViewById<ImageView>(R.id.iv_zuan).gone()
        }
        //个性签名 监听换行
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                // If any inserted character is a line break, the whole source is returned with \n,
                // \r and @ removed. For example, pasting "hi\n@you" inserts "hiyou", while typing
                // "@" alone passes unchanged.
                if (source[i] == '\n' || source[i] == '\r') {
                    return@InputFilter source.toString().replace("\n", "").replace("\r", "").replace("@", "")
                }
            }
            // Returning null accepts the input as typed.
            null
        }
        // Appended to the existing filters rather than replacing them, so filters already set on
        // the field stay active.
        requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).filters = requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).filters + inputFilter
        // The saved signature is shown only when non-empty, leaving the field's own default
        // otherwise.
        if (!UserInfoUtils.getInstance().userInfo?.statusMessage.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).setText(userinfo?.statusMessage)
        }
        // The contact row prefers cellphone, then mail, then loginAccount; with none of them set,
        // the whole ll_phone row is hidden.
        if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_my_phone).text = userinfo?.cellphone
        } else if (!UserInfoUtils.getInstance().userInfo?.mail.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_my_phone).text = userinfo?.mail
        } else if (!UserInfoUtils.getInstance().userInfo?.loginAccount.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_my_phone).text = userinfo?.loginAccount
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_phone).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.phone_copy).setOnDebouncedClickListener {
            ClipboardUtils.copyText(requireView().findViewById<AppCompatTextView>(R.id.tv_my_phone).text)
            // Android 13 (API 33) and later show their own clipboard confirmation, so the toast
            // appears only on older versions.
            if (Build.VERSION.SDK_INT < 33) {
                ToastUtil.showShort(getString(R.string.user_copy_phone_success))
            }
        }
        // Switches the signature into edit mode: enables the field, swaps the edit icon for the
        // save button, focuses the field and requests the soft keyboard.
        requireView().findViewById<ImageView>(R.id.signature_edit).setOnDebouncedClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).isEnabled = true
            requireView().findViewById<Button>(R.id.signature_save).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.signature_edit).visibility = View.GONE
            requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).requestFocus()
            val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(requireView().findViewById<ImageView>(R.id.signature_edit), InputMethodManager.SHOW_IMPLICIT)
        }
        // Leaves edit mode first, then sends the text to the server through personalPresenter and
        // updates the local cache so later initStubData runs show the new signature.
        requireView().findViewById<Button>(R.id.signature_save).setOnDebouncedClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).isEnabled = false
            requireView().findViewById<Button>(R.id.signature_save).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.signature_edit).visibility = View.VISIBLE
            personalPresenter.modifyPersonal(status_message = requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).text?.toString())
            UserInfoUtils.getInstance().updateStatusMessage(requireView().findViewById<AppCompatEditText>(R.id.et_my_signature).text.toString())
        }
        // Copies the account from the userinfo snapshot; when that is null the copied text is
        // "null".
        requireView().findViewById<AppCompatTextView>(R.id.tv_q_account).setOnDebouncedClickListener {
            ClipboardUtils.copyText(userinfo?.account.toString())
            ToastUtil.showShort(getString(R.string.user_copy_id_success))
        }
        requireView().findViewById<CusUserItem2>(R.id.item_favorite).setField(StringUtils.getString(R.string.user_collection))
        requireView().findViewById<CusUserItem2>(R.id.item_setting).setField(StringUtils.getString(R.string.user_setting))
        requireView().findViewById<CusUserItem2>(R.id.item_sign_in).setField(StringUtils.getString(R.string.user_sign_in))
        // Wallet item visibility also follows the remote wallet config, not only the red-entry
        // live data.
        checkWalletEntry()
    }

    /**
     * Marks data as loaded so later visibility changes skip the network request. It then asks the
     * IM cache service, if present, to refresh self info and re-renders the profile on each
     * user-info emission.
     */
    override fun renderUserInfo(msg: BeanUserInfo) {
        isLoad = true
        val appCallService = AroUtils.get("/i_im/msg").navigation() as? IIMCache
        appCallService?.updateSelfInfo()
        UserInfoUtils.getInstance().userObserve(viewLifecycleOwner) {
            initStubData()
        }
    }

    /**
     * Queries the wallet config asynchronously. isOpen is true only for a non-null config whose
     * switch is on, and block receives it before item_wallet is shown or hidden. The default block
     * does nothing.
     */
    private fun checkWalletEntry(block: (isOpen: Boolean) -> Unit = {}) {
        WalletInfoUtilsV2.getInstance().queryWalletConfig { config, _,_ ->
            val isOpen = (config != null && config.switch)
            block(isOpen)
            if (config != null && config.switch) {
                requireView().findViewById<CusUserItem2>(R.id.item_wallet).visible()
            } else {
                requireView().findViewById<CusUserItem2>(R.id.item_wallet).gone()
            }

        }
    }

    /**
     * Creates the badge only once, and only while the user has neither opened the edit page nor
     * completed the other info. It is anchored at the right-centre of ll_info, offset 40, with a
     * -1 number.
     */
    private fun showEditTips() {
        if (mEditBadgeView == null) {
            if (!UserInfoUtils.getInstance().isUserEditClick && !UserInfoUtils.getInstance().isOtherInfoPerfect) {
                mEditBadgeView = QBadgeView(activity).bindTarget(requireView().findViewById<ConstraintLayout>(R.id.ll_info)).setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL).setBadgeBackground(ContextCompat.getDrawable(mActivity!!, com.jallalia.lib.R.drawable.rect_redf1_20dp)).setBadgePadding(5f, true).setGravityOffset(40f, 0f, true).setShowShadow(false)
                mEditBadgeView?.setBadgeNumber(-1)
            }
        }
    }

    /**
     * Records the edit click first, so showEditTips and the setting click treat the hint as
     * handled.
     */
    private fun goPersonalActivity() {
        UserInfoUtils.getInstance().setUserEditClick()
        mEditBadgeView?.setBadgeNumber(0)
        startActivity(Intent(mActivity, PersonalActivity::class.java))
    }

    /**
     * Runs once per inflation and attaches every navigation click on the inflated views.
     */
    private fun initViewStubClick() {
        // The Google channel build hides the anti-fraud and company items.
        if (AppUtils.isGoogleChannel()) {
            requireView().findViewById<CusUserItem2>(R.id.item_anti_fraud_complaints).gone()
            requireView().findViewById<CusUserItem2>(R.id.item_company).gone()
        }
        requireView().findViewById<ImageView>(R.id.iv_qrcode).setOnDebouncedClickListener { startActivity(Intent(mActivity, UserScanActivity::class.java)) }

        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            PermissionHelper.requestQrCodeCameraPermission {
                // After camera permission is granted, scanning is skipped while an RTC call is in
                // progress.
                if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) return@requestQrCodeCameraPermission
                AroUtils.goQrScan()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener { startActivity(Intent(mActivity, AvatarActivity::class.java)) }
        requireView().findViewById<CusUserItem2>(R.id.item_about).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), AboutActivity::class.java, emptyArray<Pair<String, Any?>>())
        }
        requireView().findViewById<ConstraintLayout>(R.id.ll_info).run {
            setOnClickListener { goPersonalActivity() }
            setOnLongClickListener {
                ((BaseApp.instance() as? BaseApp)?.debugListener?.onDe(mActivity) ?: false)
            }
        }


        // Clears the stored version flag and the item badge, refreshes user info from the server,
        // and opens settings only after that refresh callback fires.
        requireView().findViewById<CusUserItem2>(R.id.item_setting).setOnClickListener {
            SPUtils.put(Cons.VERSION, Cons.VERSION_USER, false)
            requireView().findViewById<CusUserItem2>(R.id.item_setting).setBadgeView(false)
            UserInfoUtils.getInstance().refreshHttpUserInfo {
                AroUtils.goActivity("/setting/setting")
            }
            // Posts EventVersionPoint(false) only when the edit hint no longer applies.
            if (UserInfoUtils.getInstance().isUserEditClick || UserInfoUtils.getInstance().isOtherInfoPerfect) {
                EventBusUtils.post(EventVersionPoint(false))
            }
        }
        requireView().findViewById<CusUserItem2>(R.id.item_favorite).setOnClickListener {
            AroUtils.goActivity("/im/favorite")
        }
        requireView().findViewById<CusUserItem2>(R.id.item_anti_fraud_complaints).setOnDebouncedClickListener {
            AroUtils.get("/im/ANTI_FRAUD_COMPLAINT").navigation()
        }
        requireView().findViewById<CusUserItem2>(R.id.item_company).setOnDebouncedClickListener {
            AroUtils.goWebDefActivity(HttpCons.belongUrl, StringUtils.getString(R.string.base_server_belongs))
        }
        // Re-queries the wallet config on each click. If the wallet is open, it enters the wallet
        // when a pay password exists and otherwise shows the set-password dialog.
        requireView().findViewById<CusUserItem2>(R.id.item_wallet).setOnDebouncedClickListener {
            checkWalletEntry { isHasEntry ->
                if (isHasEntry) {
                    Mloger.e("WalletInfoUtilsV2.instance.hasSetPayPwd() = ${WalletInfoUtilsV2.getInstance().hasSetPayPwd()}")
                    if (WalletInfoUtilsV2.getInstance().hasSetPayPwd()) {
                        AroUtils.goActivity("/mo/wallet/")
                    } else {
                        WalletClientV2.getInstance().showSettingPayPwdDialog(this.context as AppCompatActivity)
                    }
                }
            }

        }

        requireView().findViewById<CusUserItem2>(R.id.item_sign_in).setOnDebouncedClickListener {
            AroUtils.goActivity("/im/sign")
        }
    }

    /**
     * Before the view exists this returns early, without recording the visibility in
     * isUserVisible.
     */
    override fun setUserVisibleHint(isVisibleToUser: kotlin.Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view == null) return
        if (isVisibleToUser) {
            if (isAdded) {
                // The first visible pass inflates the stub, removes the rl_load placeholder from
                // fl_content and wires the clicks.
                if (viewStub == null) {
                    viewStub = requireView().findViewById<ViewStub>(R.id.vs).inflate()
                    requireView().findViewById<RemoveSelectFrameLayout>(R.id.fl_content).removeView(requireView().findViewById(R.id.rl_load))
                    initViewStubClick()
                }
                // The settings badge reflects the stored version flag, which defaults to false.
                requireView().findViewById<CusUserItem2>(R.id.item_setting).setBadgeView(SPUtils.get(Cons.VERSION, Cons.VERSION_USER, false))
                // On the first logged-in visit, cached data renders immediately and a fresh load
                // is requested. Later visits only re-render from the cache.
                if (UserInfoUtils.getInstance().isLogin && !isLoad) {
                    initStubData()
                    presenter.loadUserInfo()
                } else if (UserInfoUtils.getInstance().isLogin) {
                    initStubData()
                }
            }
        }
        isUserVisible = isVisibleToUser
        // Dismisses any guide overlay when the tab is hidden.
        if (!isVisibleToUser) {
            if (guideProcess != null) guideProcess?.remove()
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onPause() {
        isResume = false
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Re-renders on every start once the content is inflated, picking up changes made in other
        // screens.
        if (viewStub != null) initStubData()
    }

    override fun onDestroyView() {
        // Cleared before the view is destroyed so the observers and the next visibility pass do
        // not use views from the old hierarchy.
        viewStub = null
        super.onDestroyView()
    }

}
