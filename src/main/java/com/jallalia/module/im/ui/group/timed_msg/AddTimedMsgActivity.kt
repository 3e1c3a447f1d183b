/*
 * Lets a user compose or edit a scheduled group message made of text, @-mention spans and a future
 * send time, and hands it to TimedMessageViewModel. initUI reads the group id and an optional JSON
 * of an existing message, then rebuilds its text and mention spans in the editor. Two text
 * watchers run on the editor: one keeps the send button enabled only while the text is non-blank
 * and a time is set, and the activity itself opens the member picker on a typed '@' and removes
 * partly deleted mentions. Picker results come back through onActivityResult and become
 * AitTextSpan spans, at most ten. On send, getUserIdString collects the ids and positions of
 * intact spans, which decide between the At and TextNew types; the view-state observer closes the
 * screen on each outcome except a plain failure.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.observe
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.datepicker.date.FutureDatePickerDialogFragment
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.GroupAtMemberPopupStyleActivity
import com.jallalia.module.im.viewmodel.TimedMessageViewModel
import com.jallalia.module.im.widget.OverLengthFilter
import com.jallalia.module.im.widget.chat.AitTextSpan
import com.jallalia.module.im.widget.timedinput.inputstate.TimedNoneState
import com.jallalia.module.im.widget.timedinput.inputstate.TimedTextState
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_add_timed_msg.*
import org.jetbrains.anko.startActivity

class AddTimedMsgActivity : BaseActivity(), TextWatcher {

    /**
     * Holds the message parsed from the launch JSON; stays null when no valid JSON is given, and
     * its task_id is passed to addTimedMsg.
     */
    private var mExistMessage: BeanTimedMessage? = null
    //群id
    private var mGroupId: Long = 0
    //发送时间
    private var mSendTime: Long = 0
    private val mTimedMessageViewModel by viewModels<TimedMessageViewModel>()
    /**
     * Filled only by showExistMessage from the saved positions; later mentions are read back from
     * the editor's spans instead.
     */
    private val mAtSpans: ArrayList<AitTextSpan> = ArrayList()
    private var isDialogShow = false

    companion object{
        /**
         * Stores groupId under "extraId" and the JSON under "extraData", the keys initUI reads
         * back through getExtraId and getExtraData.
         */
        fun go(context: Context, groupId: Long, messageJson: String? = null) {
            context.startActivity<AddTimedMsgActivity>("extraId" to groupId,"extraData" to messageJson)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_add_timed_msg
    }

    override fun initUI() {
        super.initUI()
        // The cast expects the Long that go puts under extraId.
        mGroupId = getExtraId(intent) as Long
        val data = getExtraData(intent)
        // A missing or non-String extra becomes "", so no existing message is loaded.
        val messageJson = if (data is String) data else ""
        if (!messageJson.isNullOrEmpty()) {
            var existMessage: BeanTimedMessage? = null
            if (!TextUtils.isEmpty(messageJson)) {
                try {
                    // Malformed JSON is only printed, which leaves mExistMessage null.
                    existMessage = JsonUtils.getDefaultGson().fromJson(messageJson, BeanTimedMessage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            existMessage?.let {
                mExistMessage = it
                showExistMessage(it)
            }
        }
        cusActionBar.setMoreThemeBtn()
        tiv_panel.mEditInput = et_content
        tiv_panel.mIvEmoji = iv_emoji
        tiv_panel.mFragmentManager = supportFragmentManager
        (cusActionBar as? CusActionBar)?.setOnKeyboardListener {isOpen,height-> tiv_panel.onKeyboardPop(isOpen,height) }
        // Starts disabled; the watcher below re-evaluates it after every edit, e.g. text "  "
        // trims to empty and keeps it disabled.
        cusActionBar.getMore()?.isEnabled = false
        et_content.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // showExistMessage ran before this watcher was added, so it sets the enabled state
                // itself.
                cusActionBar.getMore()?.isEnabled = (s?.trim()?.isEmpty() != true) && mSendTime > 0
            }

        })
        // Input length is limited by OverLengthFilter at 600, and its callback shows a toast when
        // the limit is hit.
        et_content.filters = arrayOf(OverLengthFilter(600).apply {
            setCallback {
                val content = StringUtils.getString(R.string.im_max_input_six_hdr_char)
                ToastUtil.showShort(content)
            }
        })

        EmojixUtils.wrapView(et_content)
        // The activity registers as a second watcher so onTextChanged can detect '@' and mention
        // deletion.
        et_content.addTextChangedListener(this)
        tiv_panel.setInputMode(TimedNoneState())

        // Focus switches the panel to the text state; the type check avoids setting it again when
        // it is already active.
        et_content.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && tiv_panel.mInputState !is TimedTextState) {
                tiv_panel.setInputMode(TimedTextState())
            }
        }

    }

    /**
     * Restores the editor from a saved message by contentType: TextNew parses a MsgText, At parses
     * a MsgAt plus at_position, a JSON list of [start, length] pairs matched by index to the
     * comma-separated memberId.
     */
    private fun showExistMessage(btm: BeanTimedMessage) {
        val timedMessage = btm.message
        //普通文本
        if (timedMessage.contentType == IMElemType.TextNew.type) {
            val textJson = timedMessage.msg
            val msgText: MsgText? = if (TextUtils.isEmpty(textJson)) {
                null
            } else {
                try {
                    JsonUtils.getDefaultGson().fromJson(textJson, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            et_content.setText(msgText?.content ?: "")
            // Posted so the scroll happens after the text is laid out and long content shows from
            // the top.
            et_content.post {
                et_content.scrollTo(0, 0)
            }
        }
        //@消息
        else if (timedMessage.contentType == IMElemType.At.type) {
            val position = btm.at_position
            val atAList: List<List<Number>>? = if (TextUtils.isEmpty(position)) {
                null
            } else {
                try {
                    // An untyped Gson list yields Number values, hence the toInt calls below.
                    JsonUtils.getDefaultGson().fromJson(position, List::class.java) as List<List<Number>>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            val atJson = timedMessage.msg
            val msgAt: MsgAt? = if (TextUtils.isEmpty(atJson)) {
                null
            } else {
                try {
                    JsonUtils.getDefaultGson().fromJson(atJson, MsgAt::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            if (msgAt != null) {
                val idList = msgAt.memberId.split(",")
                if (atAList != null && idList.isNotEmpty()) {
                    // Pairs position i with id i and stops when the ids run out. Example:
                    // positions [[0,5],[6,4]] and memberId "12," give ids ["12",""], so chars 0..5
                    // get user 12 and chars 6..10 get user -1.
                    for (i in 0..atAList.size) {
                        if (i >= idList.size) {
                            break
                        }
                        val start = atAList[i][0].toInt()
                        val length = atAList[i][1].toInt()
                        val end = start + length
                        val atStr = msgAt.content.substring(start, end)
                        //空 id 表示@全部
                        val userId = if (idList[i].isEmpty()) -1L else idList[i].toLong()
                        mAtSpans.add(AitTextSpan(atStr, userId, start, end))
                    }
                }
                // Without restored spans the content is set as plain text.
                if (mAtSpans.isNotEmpty()) {
                    addAllAtSpan(msgAt.content, mAtSpans)
                } else {
                    et_content.setText(msgAt.content ?: "")
                    et_content.post {
                        et_content.scrollTo(0, 0)
                    }
                }
            }
        }
        //时间
        mSendTime = btm.send_time
        item_send_time.setValue(TimeUtils.millis2String(btm.send_time, TimeUtils.DEFAULT_FORMAT2))
        // Same rule as the text watcher: enabled only with non-blank text and a positive time.
        cusActionBar.getMore()?.isEnabled = (et_content.text.toString().trim().isNullOrBlank() || mSendTime <= 0).not()
    }

    /**
     * Applies the restored spans to a builder, skipping any span whose end lies beyond the text
     * and adding none once ten are present, then moves the cursor to the end.
     */
    private fun addAllAtSpan(content: String, atSpans: List<AitTextSpan>) {
        val spannableStr = SpannableStringBuilder(content).apply {
            atSpans.forEach {
                if (this.getSpans(0, content.length, AitTextSpan::class.java).size < 10) {
                    if ((this.length < it.end).not()) {
                        this.setSpan(it, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
        et_content.setText(spannableStr)
        et_content.setSelection(et_content.length())
        et_content.post {
            et_content.scrollTo(0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the member picker result with request code 3001.
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            // The value from getExtraValue is split and used as display text below, while the
            // value from getExtraId is split and parsed into user ids.
            val ids = if (data != null) getExtraValue(data) else null
            val id = if (ids is String) ids else null
            val showTexts = if (data != null) getExtraId(data) else null
            val showText = if (showTexts is String) showTexts else null
            Mloger.d("TYPE_AIT $id, $showText")
            // With no selection data, one mention of all members is inserted with user id -1.
            if (id.isNullOrEmpty() || showText.isNullOrEmpty()) {
                val contentText = getString(R.string.im_all_man)
                addAtSpan("", contentText, -1L)
                return
            }
            try {
                var couldAitNext = true
                val idArray = id.split(",")
                val showTextsArray = showText.split(",")

                for (i in 0..(idArray.size - 1)) {
                    val every = idArray[i]
                    Mloger.d(" = couldAitNext = $couldAitNext")
                    if (couldAitNext){
                        // The first mention gets no "@" mask because the user already typed one;
                        // later ones are prefixed with "@". Once addAtSpan returns false at the
                        // ten-mention limit, the rest are skipped. A non-numeric id throws into
                        // the catch below, keeping mentions already inserted.
                        couldAitNext = addAtSpan(if (i == 0) "" else "@", every, showTextsArray[i].toLong())
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initEventAndData() {
        // Routes ViewModel results to mStateObserver for the activity's lifetime.
        observe(this, mTimedMessageViewModel.mStateLiveData, mStateObserver)
    }

    override fun initViewClick() {
        super.initViewClick()
        item_send_time.setOnClickListener {
            // The panel is closed and the editor disabled while the picker is open; dismissing it
            // re-enables the editor.
            tiv_panel.setInputMode(TimedNoneState())
            et_content.isEnabled = false
            val datePickerDialog = FutureDatePickerDialogFragment()
            datePickerDialog.setTitle(StringUtils.getString(R.string.im_send_time_for))
            datePickerDialog.setOnDateChooseListener { time: Long, hourOfDay: String, minute: String ->
                val hourOfDayInt = hourOfDay.toInt()
                val minuteInt = minute.toInt()
                // Adds the picked clock time to the day value, e.g. "14" and "30" add 14*3,600,000
                // + 30*60,000 = 52,200,000 ms.
                val mil = time + hourOfDayInt * 3600 * 1000L + minuteInt * 60 * 1000L
                Mloger.d("当前选择的时间" + TimeUtils.millis2String(mil))
                // A past time is rejected with a toast and the previous mSendTime is kept.
                if (checkTimeValid(mil)) {
                    mSendTime = mil
                    item_send_time.setValue(TimeUtils.millis2String(mil, TimeUtils.DEFAULT_FORMAT2))
                    cusActionBar.getMore()?.isEnabled = (et_content.text.toString().trim().isNullOrBlank() || mSendTime <= 0).not()
                }
            }
            datePickerDialog.setOnDismissListener {
                et_content.isEnabled = true
            }
            datePickerDialog.show(supportFragmentManager, "FutureDatePickerDialogFragment")
        }

        cusActionBar.getMore()?.setOnClickListener {
            // Ignores repeated taps within the debounce window.
            if (!DebouncingUtils.isValid(it)) {
                return@setOnClickListener
            }
            val content = et_content.text.toString()
            // The time is checked again because a time picked earlier may have passed by the time
            // of sending.
            if (mTimedMessageViewModel.checkTimedMsg(mGroupId, content, mSendTime) && checkTimeValid(mSendTime)) {
                val idWithShowTexts = getUserIdString()
                val elemType = when {
                    //有@
                    !idWithShowTexts.first.isNullOrEmpty() -> IMElemType.At
                    //无@
                    else -> IMElemType.TextNew
                }
                val jsonStr = when (elemType) {
                    IMElemType.At -> {
                        // Ids of -1 (all members) become empty entries in memberId, e.g. "12,-1"
                        // becomes "12,", matching how showExistMessage reads an empty id as -1.
                        val bean = MsgAt(content,idWithShowTexts.first.replace("-1",""))
                        JsonUtils.getJsonStr(bean)
                    }
                    else -> {
                        val bean = MsgText(content, "")
                        JsonUtils.getJsonStr(bean)
                    }
                }
                // task_id is null unless a saved message was loaded.
                mTimedMessageViewModel.addTimedMsg(mGroupId, jsonStr, mSendTime,
                    elemType,
                    mExistMessage?.task_id,
                    idWithShowTexts.second)
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Opens the picker only when exactly one character was inserted and the character before
        // the cursor is '@'.
        if (!TextUtils.isEmpty(s) && et_content.selectionStart > 0 && s[et_content.selectionStart - 1] == '@' && before == 0 && count == 1) {
            Mloger.e("————————startSelectAit--------start==$start--------before==$before-----count==$count----CharSequence==${s[et_content.selectionStart - 1]}")
            goAt()
            return

        }
        //删除操作
        if (before == 1 && count == 0) {
            val aitSpans = et_content.getText().getSpans(0, et_content.getText().length, AitTextSpan::class.java)
            for (aitSpan in aitSpans) {
                val end = et_content.getText().getSpanEnd(aitSpan)
                if (end == start) {
                    if (!s.toString().endsWith(aitSpan.showText)) {
                        val spanStart = et_content.getText().getSpanStart(aitSpan)
                        val spanEnd = et_content.getText().getSpanEnd(aitSpan)
                        et_content.getText().delete(spanStart, spanEnd)
                        break
                    }
                }
            }
        }
    }

    /**
     * Compares against server time rather than the device clock and toasts when the time is not in
     * the future.
     */
    private fun checkTimeValid(mil: Long): Boolean {
        return if (mil <= TimeUtils.getServerMillis()) {
            ToastUtils.showShort(getString(R.string.im_fuck_past_time))
            false
        } else {
            true
        }
    }

    /**
     * Hides the keyboard and opens the member picker, telling it whether the current user owns or
     * manages the group.
     */
    private fun goAt() {
        KeyboardUtils.hideSoftInput(this@AddTimedMsgActivity)
        mGroupId.run {
            val isMgr = IMGroupManager.instance.isGroupOwnerOrManger(this, IMUserInfo.instance.getUserId())
            GroupAtMemberPopupStyleActivity.goForResult(mActivity, mGroupId, isMgr)
        }
    }


    /**
     * 获取 当前输入框 中 出现@并生效的 id 和位置
     * 会删除 userId 最后面的 逗号 ” , “ ，
     */
    fun getUserIdString(): Pair<String, List<List<Int>>> {
        val aitSpanList = et_content.getText().getSpans(0, et_content.getText().length, AitTextSpan::class.java)
        val atStringBuilder = StringBuffer()
        val positionList = mutableListOf<List<Int>>()
        for (aitSpan in aitSpanList) {
            val spanStart = et_content.getText().getSpanStart(aitSpan)
            val spanEnd = et_content.getText().getSpanEnd(aitSpan)
            val entryName = et_content.getText().subSequence(spanStart, spanEnd).toString()
            var showText = aitSpan.showText
            if (!showText.contains("@")) {
                showText = "@" + showText
            }
            if (entryName == showText) {
                positionList.add(listOf(spanStart, spanEnd - spanStart))
                atStringBuilder.append(aitSpan.userId).append(",")
            }
        }
        // Removes the trailing comma left by the loop.
        if (!TextUtils.isEmpty(atStringBuilder.toString())) {
            atStringBuilder.deleteCharAt(atStringBuilder.length - 1)
        }
        return atStringBuilder.toString() to positionList
    }

    /**
     * Inserts the mention at the cursor, rebuilds the text as a SpannableString with a new
     * AitTextSpan and puts it back in the editor; returns false without inserting when ten
     * mentions already exist.
     */
    private fun addAtSpan(maskText: String, showText: String, userId: Long): Boolean {
        val atNum = atCount
        if (atNum >= 10) {
            Mloger.e(atNum.toString())
            val message = getString(R.string.im_at_most_ten_person)
            ToastUtil.showShort(message)
            return false
        }
        val s = StringBuilder()
        if (!TextUtils.isEmpty(maskText)) {
            s.append(maskText).append(showText).append(" ")
        } else {
            s.append(showText).append(" ")
        }
        // The positions below rely on the cursor moving past the inserted text.
        et_content.getText().insert(et_content.selectionStart, s.toString())

        val charSequence = et_content.getText()
        val spannableString = SpannableString(charSequence)

        //maskText 为空时，span 向前多包含一个已输入的@
        val spanStart = et_content.selectionEnd - s.toString().length - if (TextUtils.isEmpty(maskText)) 1 else 0

        // Example: "hi @" with the cursor at 4, empty mask and showText "Ann" inserts "Ann ", the
        // cursor moves to 8, and the span covers 8-4-1=3 to 8, i.e. "@Ann ".
        val spanEnd = et_content.selectionEnd

        makeSpan(spannableString, AitTextSpan.UnSpanText(spanStart, spanEnd, s.toString()), userId)
        et_content.setText(spannableString)
        et_content.setSelection(spanEnd)
        return true
    }

    /**
     * Counts every mention span currently in the editor, including edited ones, for the
     * ten-mention limit.
     */
    val atCount: Int
        get() = et_content.getText().getSpans(0, et_content.getText().length, AitTextSpan::class.java).size

    /**
     * 修改被选中的文字为AiteSpan
     */
    private fun makeSpan(sps: Spannable, unSpanText: AitTextSpan.UnSpanText, userId: Long) {
        sps.setSpan(
            AitTextSpan(unSpanText.returnText, userId, unSpanText.start, unSpanText.end),
            unSpanText.start, unSpanText.end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The flags are checked in order and the first true one wins; a plain failure only toasts, and
     * the to-chat case also closes TimedMessageActivity.
     */
    private val mStateObserver = Observer<TimedMessageViewModel.ViewState> {
        if (it.isAddFail) {
            ToastUtil.showShort(it.addFailMsg)
        } else if (it.isAddFailFinish) {
            finish()
        } else if (it.isAddFailToChat) {
            ActivityUtils.finishActivity(TimedMessageActivity::class.java)
            finish()
        } else if (it.isAddSuccess) {
            //编辑成功
            finish()
        }
    }

    /**
     * The activity's watcher only acts in onTextChanged; this callback and beforeTextChanged do
     * nothing.
     */
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

}
