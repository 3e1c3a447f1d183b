/*
 * Implements the chat input bar: a text field, a send/more button and a paged panel of extra
 * actions. The current mode (none, text, voice, muted, super-group limit) is an IInputState object
 * that draws itself onto this view through showState(this). Text edits pass through the
 * TextWatcher callbacks, which switch between the send and more buttons, open the @-mention picker
 * and remove whole mention spans. Mentions are AitTextSpan objects inside the EditText's Editable
 * and are saved as JSON drafts. resetFunctionPanel rebuilds the action list for the conversation
 * type, and buildFunctionPanel splits it into eight-item FunctionFragment pages whose taps come
 * back through functionClick to the attached ChatView.
 */
package com.jallalia.module.im.widget.chat.chatinput

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventRecordShutDown
import com.jallalia.im.widgets.InputFrameLayout
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.ui.EmojiFragment
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.ScaleCircleNavigator
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.inputview.IInputState
import com.jallalia.lib.widget.inputview.IWithKeyboardView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.AitTextSpan
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ChatInputState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.NoneState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpMemberState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.SuperGroupLimitHintState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.TextState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.VoiceState
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import kotlinx.coroutines.delay

/**
 * The context must be an AppCompatActivity: the fragment manager getter and the pager adapter cast
 * it to one, and several panel handlers cast it to Activity.
 */
class WeChatInput(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs),
    TextWatcher, IWithKeyboardView<WeChatInput> {

    /**
     * Starts as NoneState; every assignment in this class is followed by showState(this) so the
     * layout matches the state. setInputMode does both steps and also applies the super-group
     * priority rule.
     */
    override var mInputState: IInputState<WeChatInput> = NoneState()
    /**
     * Starts true, so sending is allowed until killGroup(false) is called; while false in a Group
     * conversation, checkGroupStatus blocks sending and shows the removed-from-group dialog.
     */
    private var isGroupKillStatus = true
    /**
     * Target of every panel action and of send; all calls use ?. so taps do nothing until
     * setChatListener has run.
     */
    var mChatView: ChatView? = null
    private var mStateChangeListener: IStateChangeListener? = null
    /**
     * Written by resetFunctionPanel and read by checkGroupStatus, saveChatInputType,
     * setChatInputType and the wallet query, which picks its request code from it.
     */
    var mType: IMConversationType? = null
    /**
     * 控制红包开关
     */
    private var mRedSwitch: Boolean? = null
    private var yunProBadge: Badge? = null
    /**
     * The getter ignores the backing field and always returns the activity's
     * supportFragmentManager, so assigning this property does not change what is read.
     */
    override var mFragmentManager: FragmentManager? = null
        get() = (context as AppCompatActivity).supportFragmentManager
    override var fragmentMap = mutableMapOf<Class<out Fragment>, Fragment>()
    override var keyboardIsPopup: Boolean = false
    /**
     * Set from outside; afterTextChanged calls hasText on it only while the fragment is added.
     */
    private var emojiFragment: EmojiFragment? = null
    var hasAudioPermissions = false
    /**
     * Invoked by dispatchKeyEvent when delete is pressed with the cursor at position 0.
     */
    private var deleteEvent: (() -> Unit)? = null
    override val myView: WeChatInput
        get() = this
    private val REQUEST_CODE_ASK_PERMISSIONS = 100

    /**
     * Flat list of panel items, cleared and refilled by resetFunctionPanel; buildFunctionPanel
     * cuts it into pages with subList.
     */
    private val datas: MutableList<MoreData> = ArrayList()

    /**
     * Chat id; several readers substitute 0L when it is null.
     */
    internal var mIdentify: Long? = 0L

    /**
     * Maps page index to fragment; the pager adapter reads its count and items from here, so it
     * has to be filled before notifyDataSetChanged.
     */
    private val functionFragments = SparseArray<FunctionFragment>()

    /**
     * The layout is inflated first because initView and initViewPager look up views inside it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_wechat_input, this)
        initView()
        initViewPager()
    }

    /**
     * Items are matched mostly by their localized name against the same string resources used when
     * building the list, and otherwise by id or type. The whole name chain is skipped when
     * ProhibitionUtils.prohibition is set or the item is the poke item.
     */
    val functionClick: (MoreData, Int) -> Unit = { t, i ->
        if (!ProhibitionUtils.prohibition) {
            if (t.name != context.getString(R.string.im_poke_poke)) {
                if (t.name == context.getString(R.string.im_card_item)) {
                    mChatView?.sendCard()
                } else if (t.name == Utils.getContext().getString(R.string.im_image_g)) {
                    if (requestStorage(context as Activity)) {
                        mChatView?.sendImage(true)
                    }
                } else if (t.name == context.getString(R.string.im_camera_shoot)) {
                    // The camera-shoot item does nothing during an RTC session; the video item
                    // below has no such check.
                    if (!RtcStarer.checkIsInRtc()) {
                        if (requestCamera(context as Activity)) {
                            mChatView?.sendVideo()
                        }
                    }
                } else if (t.name == context.getString(R.string.im_video_item)) {
                    if (requestCamera(context as Activity)) {
                        mChatView?.sendVideo()
                    }
                } else if (t.type == 101) {
                    // Before the voice call starts, the panel is closed by switching to NoneState
                    // and the keyboard is hidden; the call runs only when the SASS permission
                    // reports trtcEnable.
                    SassCons.checkSassPermission { permission, _ ->
                        if (permission != null && permission.trtcEnable) {
                            mInputState = NoneState()
                            mInputState.showState(this)
                            hideKeyboard()
                            mChatView?.voiceCall()
                        } else {
                            ToastUtil.showLong("功能未开通")
                        }
                    }
                } else if (t.name == context.getString(R.string.red) && t.id != MoreFunctionItem.ALI_RED_PACKET.id) {
                    // A red packet needs a payment password first; without one, the settings
                    // dialog opens instead.
                    if (WalletInfoUtilsV2.getInstance().hasSetPayPwd()) {
                        mChatView?.createCoinsRed()
                    } else {
                        WalletClientV2.getInstance().showSettingPayPwdDialog(context as AppCompatActivity)
                    }
                } else if (t.name == context.getString(R.string.red_transfer)) {
                    mChatView?.createCoinsTransfer()
                } else if (t.name == context.getString(R.string.im_small_voice)) {

                } else if (t.name == context.getString(R.string.im_collect)) {
                    mChatView?.sendFavorite()
                } else if (t.name == context.getString(R.string.im_file_item)) {
                    mChatView?.createFile()
                } else if (t.name == context.getString(R.string.im_location_item)) {
                    mChatView?.showCurrentMap()
                } else if (t.id == 17) {
                    val groupBean = IMGroupManager.getInstance().getGroupInfoById(mIdentify)
                    if (groupBean != null) {
                        val isGroupOwner = IMGroupManager.getInstance().isGroupOwner(mIdentify, UserInfoUtils.getInstance().getUserId())
                        val isGroupManager = IMGroupManager.getInstance().isGroupManager(mIdentify, UserInfoUtils.getInstance().getUserId())
                        var hasAuthority = false
                        if (isGroupOwner) {
                            hasAuthority = true
                        } else if (isGroupManager) {
                            val managerAuthority = groupBean.managerAuthority
                            hasAuthority = managerAuthority != null && managerAuthority.timerMsg.toBoolean()
                        }
                        val isMuted = (groupBean.shutUp == 1 || groupBean.status == 1)
                        val canSetTimedMsg = isGroupOwner || (isGroupManager && !isMuted)
                        if (!ProhibitionUtils.prohibition) {
                            if (!hasAuthority) {
                                ToastUtil.showShort(StringUtils.getString(R.string.im_sg_close_manager_authority))
                                // When authority is missing, the panel is also rebuilt as a Group
                                // panel.
                                resetFunctionPanel(IMConversationType.Group)
                            } else if (!canSetTimedMsg) {
                                ToastUtil.showShort(StringUtils.getString(R.string.im_mute_cnt_set_timed_msg))
                            } else {
                                mChatView?.goGroupTimedMsg()
                            }

                        }
                    }

                }
            }
        }

        when (MoreFunctionItem.fromId(t.id)) {
            // This check sits outside the prohibition check, so it runs on every tap; only
            // ALI_RED_PACKET acts here.
            MoreFunctionItem.ALI_RED_PACKET -> {//支付宝红包
                mChatView?.createAliPayRed()
            }
            else -> {
            }
        }

    }
    /**
     * Stickers go straight to ChatView unless sending is prohibited; the fourth MsgSticker
     * argument is 0 when the URL contains ".gif" and 1 otherwise.
     */
    var emojiCallback: EmojiFragment.EmojiCallBack = object : EmojiFragment.EmojiCallBack {
        override fun sticker(it: ShimoSticker) {
            if (ProhibitionUtils.prohibition){
                return
            }
            val msgSticker = MsgSticker(
                it.origin.gif,
                it.origin.w,
                it.origin.h,
                if (it.origin.gif.contains(".gif")) 0 else 1,
                it.md5
            )
            mChatView?.sendSticker(msgSticker)
        }

        override fun customer(it: EmojiBean) {
            if (ProhibitionUtils.prohibition){
                return
            }
            val msgSticker = MsgSticker(
                it.url,
                it.width,
                it.height,
                if (it.url.contains(".gif")) 0 else 1,
                it.url_md5
            )
            mChatView?.sendSticker(msgSticker)
        }

        override fun emojiDel() {
            // Builds a DEL key-down marked as coming from the soft keyboard and sends it to the
            // EditText, so deletion follows the normal editing path, including the mention-span
            // handling in onTextChanged.
            val keyEvent = KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
            findViewById<EditText>(R.id.et_input).dispatchKeyEvent(keyEvent)
        }

        override fun often(it: String) {
            val et = findViewById<EditText>(R.id.et_input)
            // Inserts the chosen text at the current cursor position.
            et.text.insert(et.selectionStart, it)
        }
    }

    fun getEmojiFragment(): EmojiFragment? {
        return this.emojiFragment
    }

    fun setEmojiFragment(emojiFragment: EmojiFragment?) {
        this.emojiFragment = emojiFragment
    }

    fun getEditFrame(): FrameLayout {
        return findViewById<FrameLayout>(R.id.edit_layout)
    }

    fun getReplayTv(): TextView {
        return findViewById<TextView>(R.id.tv_replay)
    }


    /**
     * While recording, any text that is not blank is cleared at once. setText re-enters this
     * watcher, and that second pass sees empty text.
     */
    override fun afterTextChanged(s: Editable) {
        if (this.isRecording) {
            if(s.trim().isNotEmpty()){
                val et = findViewById<EditText>(R.id.et_input)
                et.setText("");
                s.clear();
            }
        }

        // The button choice uses trimmed text, but the emoji fragment gets untrimmed emptiness:
        // for "   " the more button shows while hasText(true) is sent.
        if (s.toString().trim().isEmpty()) {
            findViewById<InputFrameLayout>(R.id.layoutSend).showMore()
        } else {
            findViewById<InputFrameLayout>(R.id.layoutSend).showSend()
        }
        emojiFragment?.run {
            if (isAdded) {
                hasText(s.isNotEmpty())
            }
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * A DEL key-down with both selection ends at 0 fires deleteEvent first; the event is still
     * passed to super for normal handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let { key ->
            if (key.keyCode == KeyEvent.KEYCODE_DEL && key.action == KeyEvent.ACTION_DOWN) {
                if (findViewById<EditText>(R.id.et_input).selectionStart == 0
                    && findViewById<EditText>(R.id.et_input).selectionEnd == 0
                )
                    deleteEvent?.invoke()

            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * 光标在开头时按删除键的回调
     */
    fun setDeleteEvent(deleteEvent: (() -> Unit)?) {
        this.deleteEvent = deleteEvent
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val et = findViewById<EditText>(R.id.et_input)

        // Opens the mention picker when exactly one character was inserted and the character
        // before the cursor is '@', for example typing "@" after "hi ". isRevoke suppresses this
        // for one programmatic insertion.
        if (!TextUtils.isEmpty(s) && et.selectionStart > 0 && s[et.selectionStart - 1] == '@' && before == 0 && count == 1 && !isRevoke) {
            Mloger.e("————————startSelectAit--------start==" + start + "--------before==" + before + "-----count==" + count +
                        "----CharSequence==" + s[et.selectionStart - 1])
                mChatView?.startSelectAit()
        }

        // isRevoke lasts for one callback only: it is cleared after the first text change that
        // follows its setting.
        if (isRevoke) {
            isRevoke = false
        }

        // On a one-character deletion, a mention span whose end now equals the deletion point has
        // just lost its last character. The rest of that mention is then deleted in one step,
        // unless the whole text still ends with its showText. Only the first matching span is
        // removed.
        if (before == 1 && count == 0) {
            val aitTextSpans = et.text.getSpans(0, getText().length, AitTextSpan::class.java)
            for (span in aitTextSpans) {
                //移除span
                if (et.text.getSpanEnd(span) == start && !s.toString().endsWith(span.showText)) {
                    et.text.delete(et.text.getSpanStart(span), et.text.getSpanEnd(span))
                    break
                }
            }
        }

        // Calls startEnter on every text change while the field shows two to five lines.
        if (et.lineCount in 2..5) {
            mChatView?.startEnter()
            Mloger.e("chatInput----" + (et.lineCount))
        }
    }

    /**
     * The adapter reads pages from functionFragments. POSITION_NONE makes the pager drop and
     * re-request every page on notifyDataSetChanged, so new page contents and removed pages
     * appear.
     */
    private fun initViewPager() {
        findViewById<ViewPager>(R.id.more_viewpager).apply {
            adapter = object : FragmentPagerAdapter((this@WeChatInput.context as AppCompatActivity).supportFragmentManager) {
                override fun getItem(position: Int): Fragment = functionFragments[position]

                override fun getCount(): Int = functionFragments.size()
                override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE
            }
        }
    }

    /**
     * Set from outside; afterTextChanged uses it to keep the field empty during recording.
     */
    var isRecording = false;

    private fun send() {
        // The check is untrimmed, so text made only of whitespace is still passed to sendText.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text)) {
            mChatView?.sendText()
        }
    }


    private fun initView() {


        val viewTree = findViewById<LinearLayout>(R.id.ll_input).viewTreeObserver
        // Runs once: the listener removes itself on the first layout pass. It caps the input row
        // and the voice button at 70% of the screen width. For example, on a 1080 px screen the
        // cap is 756, so a row measured at 900 makes both views 756 wide. A row that is not
        // visible counts as width 0 and is never capped.
        viewTree.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                findViewById<LinearLayout>(R.id.ll_input).viewTreeObserver.removeOnGlobalLayoutListener(this)

                val screenWidth = (DensityUtil.getScreenWidth(context) * 0.7).toInt()
                val viewWidth = findViewById<LinearLayout>(R.id.ll_input).width.takeIf { findViewById<LinearLayout>(R.id.ll_input).visibility == View.VISIBLE } ?: 0

                Mloger.e("-------------------screenWidth==" + screenWidth + "------viewWidth == " + viewWidth)

                if (viewWidth > screenWidth) {
                    // The casts require both views to sit directly in a ConstraintLayout.
                    val layoutParams = findViewById<LinearLayout>(R.id.ll_input).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = screenWidth
                    findViewById<LinearLayout>(R.id.ll_input).layoutParams = layoutParams

                    val voice = findViewById<TextView>(R.id.bt_voice).layoutParams as ConstraintLayout.LayoutParams
                    voice.width = screenWidth
                    findViewById<TextView>(R.id.bt_voice).layoutParams = voice
                }
            }
        })

        val et_input = findViewById<EditText>(R.id.et_input)
        EmojixUtils.wrapView(et_input)


        // Sending is blocked by the prohibition flag first, then by the group-removal check.
        findViewById<TextView>(R.id.bt_send).setOnClickListener {
            if (ProhibitionUtils.prohibition) {
                return@setOnClickListener
            }
            if(checkGroupStatus()) {
                send()
            }
        }
        ViewConfiguration.getLongPressTimeout()
        findViewById<EditText>(R.id.et_input).addTextChangedListener(this)

        // Gaining focus switches to TextState and shows the send button if the field has text;
        // losing focus does nothing here.
        findViewById<EditText>(R.id.et_input).setOnFocusChangeListener { _, focus ->
            if (focus) {
                if (findViewById<EditText>(R.id.et_input).text.toString().trim().isNotEmpty()) {
                    findViewById<InputFrameLayout>(R.id.layoutSend).showSend()
                }
                mInputState = TextState()
                mInputState.showState(this)
            }
        }

    }

    /**
     * Returns false only for a Group conversation after killGroup(false). It shows a dialog that
     * cannot be dismissed by tapping outside; confirming clears the field, deletes the local group
     * record (id 0 when null) and finishes the activity.
     */
    fun checkGroupStatus():Boolean{
        Mloger.d("---------------(" + mType + ")     (" + isGroupKillStatus + ")")
        if(mType == IMConversationType.Group && !isGroupKillStatus){
            ConfirmDialog()
                    .setTitle(context.getString(R.string.im_removed_from_group_by_onwer_or_manager))
                    .setConfirm(context.getString(R.string.im_i_got_it))
                    .setConfirmListener {
                        findViewById<EditText>(R.id.et_input).setText("")
                        IMGroupManager.getInstance().delGroupById(mIdentify ?: 0L)
                        (context as? Activity)?.finish()
                    }
                    .setOutCancel(false)
                    .show(context)
            return false
        }
        return true
    }

    fun setChatListener(chatView: ChatView) {
        mChatView = chatView
    }

    fun setStateChangeListener(listener: IStateChangeListener) {
        mStateChangeListener = listener
    }

    /**
     * Only forwards to the listener; mInputState is not changed here.
     */
    fun changeState(state: ChatInputState) {
        mStateChangeListener?.onStateListener(state)
    }

    /**
     * The JvmName annotations keep these property accessors from clashing with the explicit
     * getText/setText, getUserIdString and getEditTextContent functions on the JVM.
     */
    var text: String
        @JvmName("textValue") get() = getText()
        @JvmName("textValue") set(value) = setText(value)

    val userIdString: String
        @JvmName("userIdStringValue") get() = getUserIdString()

    val editTextContent: String
        @JvmName("editTextContentValue") get() = getEditTextContent()

    fun getText(): String {
        return findViewById<EditText>(R.id.et_input).text.toString()
    }

    fun setText(value: String) {
        findViewById<EditText>(R.id.et_input).setText(value)
    }

    /**
     * The text goes in at the cursor, but setAddText then moves the cursor to the end of the whole
     * text.
     */
    fun setAddTextToSelectionStart(value: String) {
        setAddText(value, findViewById<EditText>(R.id.et_input).selectionStart)
    }

    private var isRevoke = false

    /**
     * isRevoke is set before the insertion so the onTextChanged call it causes does not open the
     * mention picker.
     */
    fun setAddTextToEnd(value: String, isRevoke: Boolean = false) {
        this.isRevoke = isRevoke;
        setAddText(value, findViewById<EditText>(R.id.et_input).length())
    }

    /**
     * Assigns TextState directly instead of calling setInputMode, so the super-group priority
     * check is not applied on this path.
     */
    fun setAddText(value: String, position: Int) {
        findViewById<EditText>(R.id.et_input).text.insert(position, value)
        findViewById<EditText>(R.id.et_input).setSelection(findViewById<EditText>(R.id.et_input).text.toString().length)
        findViewById<EditText>(R.id.et_input).requestFocus()
        mInputState = TextState()
        mInputState.showState(this)
    }

    fun setShutUp(shutUp: Boolean) {
        if (shutUp) {
            // While voice recording is active, an event is posted instead of switching state;
            // otherwise ShutUpState goes through setInputMode, which ignores it during a
            // super-group limit.
            if (mInputState is VoiceState) {
                EventBusUtils.post(EventRecordShutDown(true))
            } else {
                setInputMode(ShutUpState())
            }
        } else {
            // Unmuting returns to NoneState only from one of the two mute states; any other
            // current state is left alone.
            if (mInputState is ShutUpState || mInputState is ShutUpMemberState) {
                setInputMode(NoneState())
            }
        }

    }

    /**
     *打开禁言
     */
    fun openMemberShutUp() {
        // Same pattern as setShutUp, with the memberShutUp flag on the event; ShutUpMemberState is
        // not blocked by the super-group limit, because setInputMode checks only for ShutUpState.
        if (mInputState is VoiceState) {
            EventBusUtils.post(EventRecordShutDown(memberShutUp = true))
        } else {
            setInputMode(ShutUpMemberState())
        }
    }

    /**
     *取消录音
     */
    fun shutDownVoiceRecording(){
        // Posts the event only during voice recording; in any other state it does nothing.
        if(mInputState is VoiceState){
            EventBusUtils.post(EventRecordShutDown(true))

        }
    }

    /**
     * 设置输入框的状态,被踢出群是不可输入
     */
    fun killGroup(kill: Boolean) {
        // Passing false makes checkGroupStatus block sending in group chats; true allows it again.
        isGroupKillStatus = kill
    }

    internal fun requestCamera(activity: Activity): Boolean {
        // Returns the PermissionHelper result; the panel handlers continue only on true.
        return PermissionHelper.requestVideoCameraPermission()
    }

    internal fun requestStorage(activity: Activity): Boolean {
        return PermissionHelper.requestAlbumPermission()
    }

    private fun afterM(): Boolean = true

    /**
     * 设置输入框的状态
     */
    fun setInputMode(state: ChatInputState) {
        Mloger.d("-----------setInputMode---------->" + state)
        // A super-group limit takes priority over a whole-group mute; any other state replaces the
        // limit.
        if (mInputState is SuperGroupLimitHintState) {
            when (state) {
                is ShutUpState -> {
                    // 超级群受限状态优先显示，不允许全员禁言覆盖
                    return
                }
                else -> {}
            }
        }
        mInputState = state
        mInputState.showState(this)
    }

    // 添加艾特人
    fun addAtSpan(maskText: String, showText: String, userId: Long): Boolean {
        // atCount counts every mention span in the field, so an eleventh mention is refused with a
        // toast and false.
        if (atCount >= 10) {
            Mloger.e(atCount.toString())
            ToastUtil.showShort(context.getString(R.string.im_at_most_ten_person))
            return false
        }
        // Inserts maskText + showText + " ", or showText + " " when there is no mask. For example,
        // with text "hi " and cursor 3, inserting "@Ann " moves selectionEnd to 8, giving a span
        // of 3 to 8. With "hi @", cursor 4 and no mask, inserting "Ann " gives end 8 and start 8 -
        // 4 - 1 = 3, so the span includes the '@' the user typed.
        StringBuilder().apply {
            if (!TextUtils.isEmpty(maskText)) {
                append(maskText).append(showText).append(" ")
            } else {
                append(showText).append(" ")
            }
            findViewById<EditText>(R.id.et_input).text.insert(findViewById<EditText>(R.id.et_input).selectionStart, toString())
            // The whole text is copied into a SpannableString, the span is added and the text is
            // set back. The cursor position is saved first and restored afterwards, because
            // setText moves it.
            val sps = SpannableString(findViewById<EditText>(R.id.et_input).text)
            val unSpanText = AitTextSpan.UnSpanText(findViewById<EditText>(R.id.et_input).selectionEnd - toString().length - if (TextUtils.isEmpty(maskText)) 1 else 0, findViewById<EditText>(R.id.et_input).selectionEnd, toString())
            val position = findViewById<EditText>(R.id.et_input).selectionEnd
            makeSpan(sps, unSpanText, userId)
            findViewById<EditText>(R.id.et_input).setText(sps)
            findViewById<EditText>(R.id.et_input).setSelection(position)
        }
        setInputMode(TextState())
        showKeyboard()
        return true
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a mention out of the span.
     */
    private fun makeSpan(sps: Spannable, unSpanText: AitTextSpan.UnSpanText, atId: Long) {
        sps.setSpan(AitTextSpan(unSpanText.returnText, atId, unSpanText.start, unSpanText.end), unSpanText.start, unSpanText.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


    fun getUserIdString(): String {
        val aitTextSpans = findViewById<EditText>(R.id.et_input).text.getSpans(0, findViewById<EditText>(R.id.et_input).text.length, AitTextSpan::class.java)
        val buffer = StringBuffer()
        aitTextSpans.forEach {
            val userText = getText().substring(findViewById<EditText>(R.id.et_input).text.getSpanStart(it), findViewById<EditText>(R.id.et_input).text.getSpanEnd(it))
            var showText = it.showText
            if (!showText.contains("@")) {
                showText = "@$showText"
            }
            if (userText == showText) {
                buffer.append(it.userId).append(",")
            }
        }
        // Removes the trailing comma added after the last id.
        if (!TextUtils.isEmpty(buffer.toString())) {
            buffer.deleteCharAt(buffer.length - 1)
        }
        return buffer.toString()
    }

    /**
     * Appends content at the end of the field. Span offsets in the array are relative to content,
     * so they are shifted by the old length: with existing "hi " (length 3), a span 0 to 4 becomes
     * 3 to 7.
     */
    fun addSpanAll(content: String, spans: Array<AitTextSpan>, isRevoke: Boolean = false) {
        this.isRevoke = isRevoke;

        val length = findViewById<EditText>(R.id.et_input).text.length
        findViewById<EditText>(R.id.et_input).text.insert(findViewById<EditText>(R.id.et_input).length(), content)

        // SpannableString(CharSequence) also copies the mention spans already in the field, so the
        // limit of 10 below counts those as well as newly added ones.
        val sps = SpannableString(findViewById<EditText>(R.id.et_input).text)
        spans.forEach {

            val size = sps.getSpans(0, findViewById<EditText>(R.id.et_input).text.length, AitTextSpan::class.java).size
            if (size < 10) {
                val aitTextSpan = AitTextSpan(it.showText, it.userId, length + it.start, length + it.end)
                // A span reaching past the end of the text is skipped rather than set.
                if (sps.length >= aitTextSpan.end) {
                    sps.setSpan(aitTextSpan, aitTextSpan.start, aitTextSpan.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        findViewById<EditText>(R.id.et_input).setText(sps)
        findViewById<EditText>(R.id.et_input).setSelection(findViewById<EditText>(R.id.et_input).length())

        setInputMode(TextState())
        showKeyboard()
    }

    /**
     * Serializes every mention span in the field, including edited ones, to JSON.
     */
    fun getSpanAll(): String {
        val spans: Array<AitTextSpan> = findViewById<EditText>(R.id.et_input).text.getSpans(0, findViewById<EditText>(R.id.et_input).text.length, AitTextSpan::class.java)
        return JsonUtils.toJsonData(spans)
    }

    /**
     * Builds the draft JSON from the raw text, a type and a span list. The type is At with all
     * spans only when getUserIdString finds at least one intact mention; otherwise it is Text with
     * a null list. An empty field gives "" rather than a draft object.
     */
    fun getEditTextContent(): String {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text))
            return ""

        val spans: Array<AitTextSpan>? = if (TextUtils.isEmpty(getUserIdString()))
            null
        else
            findViewById<EditText>(R.id.et_input).text.getSpans(0, findViewById<EditText>(R.id.et_input).text.length, AitTextSpan::class.java)

        return JsonUtils.toJsonData(ChatDraft(findViewById<EditText>(R.id.et_input).text.toString(),
                if (spans == null)
                    IMElemType.Text
                else
                    IMElemType.At, spans))
    }

    /**
     * Counts all AitTextSpan objects, intact or edited.
     */
    val atCount: Int
        get() = findViewById<EditText>(R.id.et_input).text.getSpans(0, findViewById<EditText>(R.id.et_input).text.length, AitTextSpan::class.java).size

    /**
     * 根据配置项生成功能选项面板，一页8个
     */
    private fun buildFunctionPanel() {
        // Page count is a ceiling division by 8. For example, 10 items give yu 2 and 2 pages: page
        // 0 gets items 0 to 8 and page 1 gets 8 to 10. Exactly 8 items give yu 0 and a single full
        // page.
        val yu = datas.size % 8
        val pages = datas.size / 8 + if (yu == 0) 0 else 1
        for (i in 0 until pages) {
            // This reuses a fragment the FragmentManager kept under FragmentPagerAdapter's
            // "android:switcher:<viewId>:<position>" tag, so that instance gets the new items.
            // Both reused and newly created fragments get functionClick attached here.
            var fragment = mFragmentManager?.findFragmentByTag("android:switcher:${findViewById<ViewPager>(R.id.more_viewpager).id}:$i") as FunctionFragment?
            if (fragment != null) {
                fragment.setItemOnClickListener(functionClick)
                functionFragments.put(i, fragment)
            }
            // Creates a fragment only when neither the tag lookup nor an earlier rebuild supplied
            // one for this index.
            if (functionFragments[i] == null) {
                fragment = FunctionFragment()
                fragment.setItemOnClickListener(functionClick)
                functionFragments.put(i, fragment)
            }
            functionFragments[i].setMDatas(
                    if (i == pages - 1 && yu != 0)
                        datas.subList(i * 8, i * 8 + yu)
                    else
                        datas.subList(i * 8, (i + 1) * 8)
            )
        }
        // Drops the entry just past the last page, so a panel that shrinks by one page no longer
        // shows it.
        if (functionFragments[pages] != null) {
            functionFragments.remove(pages)
        }
        // One indicator dot per page; tapping a dot moves the pager to that page.
        val scaleCircleNavigator = ScaleCircleNavigator(context)
        scaleCircleNavigator.setCircleCount(functionFragments.size())
        scaleCircleNavigator.setRadius(DensityUtil.dp2px(context, 3))
        scaleCircleNavigator.setNormalCircleColor(ContextCompat.getColor(context, R.color.gray_a1))
        scaleCircleNavigator.setSelectedCircleColor(ContextCompat.getColor(context, R.color.gray_41))
        scaleCircleNavigator.setCircleClickListener { index -> findViewById<ViewPager>(R.id.more_viewpager).currentItem = index }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = scaleCircleNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.more_viewpager))
        // With a single page the indicator is made invisible rather than gone, so its space stays
        // reserved.
        if (functionFragments.size() != 1) {
            findViewById<MagicIndicator>(R.id.magicIndicator).visible()
        } else {
            findViewById<MagicIndicator>(R.id.magicIndicator).invisible()
        }
        // Together with POSITION_NONE in the adapter, this makes the pager rebuild its pages from
        // functionFragments.
        findViewById<ViewPager>(R.id.more_viewpager).adapter?.notifyDataSetChanged()
    }

    /**
     * 红包开关
     */
    fun updateRedSwitch() {
        // Acts only after a first config result has arrived; it then forces the switch off and
        // rebuilds the panel for the current type.
        if (mRedSwitch != null) {
            mRedSwitch = false
            mType?.let {
                resetFunctionPanel(it)
            }
        }
    }

    fun checkWalletConfig() {
        if (mRedSwitch == null) {//第一次查询红包配置
            if (mType != null) {

                // Requests code 2 for Single and 3 for every other type. A null bean leaves
                // mRedSwitch null, so a later call queries again; the error code and message are
                // not used.
                WalletInfoUtilsV2.getInstance().queryWalletConfig(if (mType == IMConversationType.Single) 2 else 3) { bean: BeanWalletConfigV2?, code: Int, errorMsg: String ->
                    bean?.let {
                        mRedSwitch = it.switch
                        resetFunctionPanel(mType!!)
                    }
                }
            }
        }
    }

    private fun addReadPackageItem(){
        // Id 12 with the red label; functionClick matches it by that name and an id other than
        // ALI_RED_PACKET.
        datas.add(MoreData(12, R.drawable.icon_red_package, context.getString(R.string.red)))
    }

    /**
     * Image and camera are always first. Other types (not CustomerSev or GroupSend) then get
     * favorites, the timed-message item except in Single chats, red packet when the switch is on
     * and the chat is not the file official account, card, and file unless on the Google channel.
     * GroupSend adds only card; CustomerSev gets image and camera only. For example, a Group chat
     * with the switch on, outside the Google channel, gets 7 items on one page.
     */
    fun resetFunctionPanel(type: IMConversationType) {
        mType = type
        datas.clear()
        datas.add(MoreData(1, R.drawable.icon_photo, Utils.getContext().getString(R.string.im_image_g)))
        datas.add(MoreData(2, R.drawable.icon_camera, context.getString(R.string.im_camera_shoot)))

        if (type != IMConversationType.CustomerSev && type != IMConversationType.GroupSend) {
            val messageEnable = type != IMConversationType.Group && ConfigManager.getInstance().isRtcSingleVoiceEnable()
            val audioEnable = type != IMConversationType.Single && ConfigManager.getInstance().isRtcGroupVoiceEnable()
            val videoEnable = type != IMConversationType.Group && ConfigManager.getInstance().isRtcSingleVideoEnable()
            if (messageEnable || audioEnable || videoEnable) {
                // 官方账号
                if (mIdentify != FileAccount.getOfficalId() && mIdentify != SaveMoneyAccount.getOfficalId().toLong()) {
                }
            }
            if (type == IMConversationType.Single) {
                datas.add(MoreData(8, R.drawable.icon_collection, context.getString(R.string.im_collect)))
                if (mRedSwitch ?: false) {
                    // 官方账号
                    if (mIdentify == null || mIdentify != FileAccount.getOfficalId() ) {
                        addReadPackageItem()
                    }
                }

                datas.add(MoreData(6, R.drawable.icon_card, context.getString(R.string.im_card_item)))
            } else {
                datas.add(MoreData(8, R.drawable.icon_collection, context.getString(R.string.im_collect)))
                datas.add(MoreData(17, R.drawable.icon_timed_message, StringUtils.getString(R.string.im_group_timed_message)))
                if (mRedSwitch ?: false) {
                    if (mIdentify == null || mIdentify != FileAccount.getOfficalId() ) {
                        addReadPackageItem()
                    }
                }

                datas.add(MoreData(6, R.drawable.icon_card, context.getString(R.string.im_card_item)))
            }
            if (!AppUtils.isGoogleChannel()) {
                datas.add(MoreData(14, R.drawable.icon_file, context.getString(R.string.im_file_item)))
            }
        } else {
            if (type == IMConversationType.GroupSend) {

                datas.add(MoreData(6, R.drawable.icon_card, context.getString(R.string.im_card_item)))

            }
        }
        buildFunctionPanel()
    }

    fun setConversationType(type: IMConversationType) {
        Mloger.e("------------------------------setConversationType")

        findViewById<EditText>(R.id.et_input).apply {
            // Replaces any existing filters with a 5000-character limit.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5000))
        }
        resetFunctionPanel(type)
        if (mType == IMConversationType.Single && !OfficialManager.isFilterPartOffical(mIdentify)) {
            findViewById<ImageView>(R.id.iv_both_clear).gone()
        } else {
            findViewById<ImageView>(R.id.iv_both_clear).gone()
        }
    }

    /**
     * Only hides the voice button; passing true leaves it as it is.
     */
    fun setVoiceVisible(visible: Boolean) {
        if (!visible) {
            findViewById<ImageView>(R.id.iv_voice).gone()
        }
    }

    fun refreshView() {
        setChatInputType()
    }

    private fun setYunRedPrompt() {
        // Once the user has clicked, the badge is hidden. Otherwise an empty-text badge is bound
        // to the more icon the first time and reused on later calls.
        if (CacheHelper.getInstance().isClickYun()) {
            yunProBadge?.hide(true)
            return
        }
        if (yunProBadge == null) {
            yunProBadge = QBadgeView(context)
                    .bindTarget(findViewById<ImageView>(R.id.iv_more))
                    .setBadgeBackground(ContextCompat.getDrawable(context, R.drawable.rect_redf1_20dp))
                    .setBadgePadding(5f, true)
                    .setGravityOffset(4f, 0f, true)
                    .setShowShadow(false)
                    .setBadgeText("")
        }
    }


    /**
     * 保存输入类型
     */
    fun saveChatInputType(type: Int) {
        // GroupSend conversations store no input type; with a null mType the update is skipped,
        // and a null chat id is stored as 0.
        if (mType == IMConversationType.GroupSend) {
            return
        }
        IMManagerExt.getInstance().conversationManager.updateConversionByChatId(mIdentify
                ?: 0L, mType ?: return, type)
    }

    /**
     * 设置UI
     */
    private fun setChatInputType() {
        // Returns early when mType is null, since it is needed for the conversation lookup;
        // GroupSend always starts in NoneState.
        IMManagerExt.getInstance().getChatDestroy(mIdentify, mType ?: return)
        if (mType == IMConversationType.GroupSend) {
            setInputMode(NoneState())
            return
        }

        val iMBeanConversationEntityM = IMManagerExt.getInstance().conversationManager.getConversationByChatId(mIdentify
                ?: 0L, mType ?: return)

        if (iMBeanConversationEntityM != null) {
            Mloger.e("--------------identify------setChatInputType-----------(" + iMBeanConversationEntityM.draft + ")")
            // A saved draft is restored through setTextDraft; without one the field is cleared.
            if (!TextUtils.isEmpty(iMBeanConversationEntityM.draft)) {
                iMBeanConversationEntityM.draft?.let { setTextDraft(it) }
            } else {
                setText("")
            }

            val chatType = iMBeanConversationEntityM.chatType
            // Both branches end in NoneState. Only the second one also moves the cursor to the end
            // of a restored draft and opens the keyboard, and only when the "voice_guide"
            // preference is true.
            if (chatType != null && chatType == 1) {
                setInputMode(NoneState())
            } else {
                setInputMode(NoneState())
                if (!TextUtils.isEmpty(iMBeanConversationEntityM.draft)) {
                    findViewById<EditText>(R.id.et_input).setSelection(findViewById<EditText>(R.id.et_input).text.toString().length)
                    if(SPUtils.get("voice_guide", false)){
                        showKeyboard()
                    }
                }
            }

            Mloger.e(
                    "${mIdentify ?: 0L}" + "------" + mType + "进入后,现在是---" +
                            when (chatType) {
                                1 -> "正常语音按钮"
                                2 -> "悄悄话文本输入框"
                                3 -> "悄悄话语音按钮"
                                else -> {
                                    "正常文本输入框"
                                }
                            } + ""
            )
            Mloger.d("----------------->State:" + this.mInputState)
        } else {
            setInputMode(NoneState())
        }
    }

    private fun setTextDraft(string: String) {
        var chatDraft: ChatDraft? = null
        if (!TextUtils.isEmpty(string)) {
            try {
                // A draft that fails to parse leaves chatDraft null, so nothing is written and the
                // field keeps its current text.
                chatDraft = Gson().fromJson(string, ChatDraft::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A Text draft replaces the field content; an At draft is appended through addSpanAll,
        // which shifts its span offsets by the existing length.
        if (chatDraft != null && chatDraft.type == IMElemType.Text) {
            setText(chatDraft.content)
        } else if (chatDraft != null && chatDraft.type == IMElemType.At && chatDraft.list != null) {
            chatDraft.list?.let { addSpanAll(chatDraft.content, it) }
        }
    }

    var chatId: Long?
        @JvmName("chatIdValue") get() = mIdentify
        @JvmName("chatIdValue") set(value) = setChatId(value)

    /**
     * The menu is shown for the save-money or customer-service official accounts; nothing here
     * hides it again for other ids.
     */
    fun setChatId(identify: Long?) {
        this.mIdentify = identify
        if (identify == SaveMoneyAccount.getOfficalId().toLong() || mIdentify == KefuAccount.getOfficalId()) {
            findViewById<LinearLayout>(R.id.iv_menu).visible()
        }
    }


    fun onHideViewListener(function: () -> Unit) {
        // Runs on the main coroutine context. Unless voice recording is active, it switches to
        // NoneState and waits 100 ms before hiding the view and running the callback; during voice
        // recording it keeps the state and skips the delay.
        mLaunch(mMain, block = {
            if (mInputState !is VoiceState) {
                setInputMode(NoneState())
                delay(100)
            }

            this@WeChatInput.gone()
            function.invoke()
        })
    }

    override val framePanelId: Int get() = findViewById<FrameLayout>(R.id.use_panel).id

    /**
     * 仅用于键盘切换，其余情况请使用setInputMode
     */
    override fun showKeyboard() {
        showKeyboard(findViewById<EditText>(R.id.et_input))
    }

    /**
     * 直接使用并不安全，hideKeyboard状态可能被动改变
     */
    override fun hideKeyboard() {
        hideKeyboard(context, findViewById<EditText>(R.id.et_input))
    }

    /**
     * 设置超级群输入受限提示
     */
    fun setSuperGroupLimit(isGroupOwner: Boolean, limitNum: Int, maxNumber: Int) {
        // Goes through setInputMode. While this state is active, ShutUpState requests are ignored
        // until restoreFromGroupLimit or another state replaces it.
        setInputMode(SuperGroupLimitHintState(isGroupOwner, limitNum, maxNumber))
    }

    /**
     * 从超级群受限状态恢复输入
     */
    fun restoreFromGroupLimit() {
        // Acts only while the limit state is current, and always returns to NoneState.
        if (mInputState is SuperGroupLimitHintState) {
            setInputMode(NoneState())
        }
    }
}
