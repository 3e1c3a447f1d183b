/*
 * Drives the chat screen's bottom input area by binding a WeChatInput to one conversation and
 * switching its input state (none, text, shut-up, member shut-up, super-group hint) in response to
 * EventBus events. It turns the typed text into a save-money, plain, @, reply, reply-from-group or
 * edit send. setChatData must run before the lifecycle callbacks and event handlers that read
 * type, and EventBus registration follows ON_CREATE and ON_DESTROY of the observed lifecycle.
 * Reply and edit banners live in lazily created ChatReplyMsgUtils and ChatEditMsgUtils objects,
 * which sendText checks to pick its send path and clears afterwards. The save-money official
 * account also gets an inflated menu that takes turns with the input bar.
 */
package com.jallalia.module.im.ui.chat.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanSaveMoneyMenu
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatMsgEdit
import com.jallalia.im.basic.event.EventChatMsgReply
import com.jallalia.im.basic.event.EventGroupNameInput
import com.jallalia.im.basic.event.EventKill
import com.jallalia.im.basic.event.EventMemberShutUp
import com.jallalia.im.basic.event.EventMoreInputField
import com.jallalia.im.basic.event.EventShutUp
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.hideSoftInput
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.send.SensitiveWordFilter
import com.jallalia.module.im.ui.chat.ChatAitMemeber
import com.jallalia.module.im.ui.chat.EventChatRevoke
import com.jallalia.module.im.ui.chat.utils.ChatEditMsgUtils
import com.jallalia.module.im.ui.chat.utils.ChatReplyMsgUtils
import com.jallalia.module.im.widget.chat.AitTextSpan
import com.jallalia.module.im.widget.chat.SaveMoneyMenu
import com.jallalia.module.im.widget.chat.VoiceRecordView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.module.im.widget.chat.chatinput.inputstate.NoneState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpMemberState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.ShutUpState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.SuperGroupLimitHintState
import com.jallalia.module.im.widget.chat.chatinput.inputstate.TextState
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class ChatBottomView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), LifecycleObserver {

  /**
   * Set only by setChatData; pause, initChatInfo and several event handlers read it, so calling
   * them first throws UninitializedPropertyAccessException.
   */
  private lateinit var type: IMConversationType

  /**
   * Stays 0 until setChatData; compared against the official account ids and against event group
   * ids.
   */
  private var chatId: Long = 0

  /**
   * Looked up again with findViewById on every access; chatInput and et_input are typed non-null,
   * so the layout must contain both views.
   */
  private val chatInput: WeChatInput
    get() = findViewById(R.id.chatInput)

  private val et_input: EditText
    get() = findViewById(R.id.et_input)

  /**
   * Nullable because the layout may not contain the recorder; initChatInfo treats null as not
   * visible.
   */
  private val vrv: VoiceRecordView?
    get() = findViewById(R.id.vrv)

  /**
   * 省钱账号菜单
   */
  var saveMoneyMenu: SaveMoneyMenu? = null

  /**
   * true means initChatInfo shows the save-money menu, false means it shows the normal input bar;
   * the keyboard and menu buttons set it.
   */
  private var isSaveMoneyMenuState = true

  /**
   * Wires the two buttons that switch between the save-money menu and the input bar. Each first
   * sets NoneState to close any open panel, then animates with the two views passed in opposite
   * orders for the two directions. The menu button does nothing while saveMoneyMenu is null.
   */
  fun initClickView() {
    // iv_keyboard is searched from this view with a safe call, while iv_menu is searched inside
    // chatInput and must exist.
    findViewById<LinearLayout>(R.id.iv_keyboard)?.setOnClickListener {
      Mloger.d("---------------iv_keyboard")
      isSaveMoneyMenuState = false
      chatInput.setInputMode( NoneState())
      saveMoneyMenu?.animUpDownTranslate(saveMoneyMenu!!, chatInput)
    }
    chatInput.findViewById<LinearLayout>(R.id.iv_menu).setOnClickListener {
      saveMoneyMenu?.let {
        isSaveMoneyMenuState = true
        chatInput.setInputMode(NoneState())
        saveMoneyMenu?.animUpDownTranslate(chatInput, it)
      }
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun create() {
    // Subscribers below receive nothing until this registration at ON_CREATE.
    EventBusUtils.register(this)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun pause() {
    Mloger.d("pause")
    // Every pause stores the current editor text as the conversation draft, except in GroupSend
    // conversations.
    if (type != IMConversationType.GroupSend) {
      IMManagerExt.getInstance().conversationManager.updateConversionDraft(
        chatId, type, chatInput.editTextContent
      )
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {
    Mloger.d("33333333333333333333333333333333")
    // Pairs with the register call in create.
    EventBusUtils.unregister(this)
  }

  /**
   * Binds the view to one conversation and should run before the other methods. The id and type
   * are pushed into chatInput before refreshView so the refresh uses them.
   */
  fun setChatData(identify: Long, type: IMConversationType) {
    this@ChatBottomView.chatId = identify
    this@ChatBottomView.type = type
    findViewById<TextView>(R.id.tv_reply).visibility = View.GONE
    chatInput.setChatId(identify)
    chatInput.setConversationType(type)
    chatInput.refreshView()

    if (identify == SaveMoneyAccount.getOfficalId()) {
      // A ViewStub leaves the hierarchy once inflated, so on a repeated call the lookup returns
      // null and the existing saveMoneyMenu is kept instead of being inflated again.
      if (null != findViewById<ViewStub>(R.id.vs_save_money)) {
        saveMoneyMenu = findViewById<ViewStub>(R.id.vs_save_money).inflate() as SaveMoneyMenu
      }
      // Cached menu data is applied only when present; updateMenu can apply data later.
      val beanSaveMoneyMenu = SaveMoneyAccount.getMenu()
      if (null != beanSaveMoneyMenu) {
        updateMenu(beanSaveMoneyMenu)
      }
    }
  }

  /**
   * Collapses the input to NoneState unless it is already there or in a locked state (shut-up,
   * member shut-up, super-group hint), which a generic collapse must not override.
   */
  fun setInputModeNone() {
    if (chatInput.mInputState is NoneState) {
      return
    }
    if (chatInput.mInputState is ShutUpState) {
      return
    }
    if (chatInput.mInputState is ShutUpMemberState) {
      return
    }
    if (chatInput.mInputState is SuperGroupLimitHintState) {
      return
    }
    chatInput.setInputMode(NoneState())
  }

  /**
   * Picks what the bottom area shows for this conversation. SystemNotificationAccount and
   * FuliAccount chats hide the input. SaveMoneyAccount shows the menu or the input according to
   * isSaveMoneyMenuState. Other chats hide the input only while the voice recorder is visible. The
   * function panel is reset for the type in every case.
   */
  fun initChatInfo() {
    if (chatId == SystemNotificationAccount.getOfficalId()) {
      chatInput.setVisibility(View.GONE)
    } else if (chatId == SaveMoneyAccount.getOfficalId()) {
      if (isSaveMoneyMenuState) {
        saveMoneyMenu?.visible()
        chatInput.gone()
      } else {
        saveMoneyMenu?.gone()
        chatInput.visible()
      }

    } else if (chatId == FuliAccount.getOfficalId()) {
      chatInput.setVisibility(View.GONE)
    } else {
      if (vrv?.visibility == View.VISIBLE) {
        //录音控件显示时隐藏输入框
        chatInput.setVisibility(View.GONE)
      } else {
        chatInput.setVisibility(View.VISIBLE)
      }
    }

    chatInput.resetFunctionPanel(type)
  }

  fun updateMenu(data: BeanSaveMoneyMenu) {
    saveMoneyMenu?.updateMenu(data)
  }

  /**
   * Set by setChatInfo; the ChatAitMemeber handler reads mGroupInfo to decide whether a mention is
   * allowed.
   */
  private var mContactInfo: IMBeanFriend? = null
  private var mGroupInfo: IMBeanGroup? = null

  private var chatReplyMsgUtils: ChatReplyMsgUtils? = null

  /**
   * Public flag that sendText resets to false.
   */
  var isEditReply: Boolean = false
  private var chatEditMsgUtils: ChatEditMsgUtils? = null

  /**
   * Shows a reply banner for a message; ignored while the input is shut-up or member shut-up.
   * Unlike showEdit, it leaves any edit banner in place.
   */
  fun showReply(imBeanMessage: IMBeanMessage?, fromGroup: Boolean = false, delay: Long = 0) {
    if (chatInput.mInputState is ShutUpState) {
      return
    }

    if (chatInput.mInputState is ShutUpMemberState) {
      return
    }

    if (null == this.chatReplyMsgUtils) this.chatReplyMsgUtils = ChatReplyMsgUtils(
      context, chatInput.getReplayTv()
    )
    this.chatReplyMsgUtils?.showSendMsg(imBeanMessage, fromGroup)

    // TextState is posted to run after delay ms, so even 0 waits for the next message-loop turn.
    postDelayed({ chatInput?.setInputMode(TextState()) }, delay)
    // The delete hook clears the reply and then removes itself, so it fires once per banner.
    chatInput.setDeleteEvent {
      chatReplyMsgUtils?.clearReply()
      chatInput?.setDeleteEvent(null)
    }
    // The keyboard is opened directly only for replies from a group; the event path passes false.
    if (fromGroup) {
      chatInput?.showKeyboard()
    }
  }

  /**
   * Removes the banner and its delete hook without changing the input mode.
   */
  fun clearReply() {
    chatReplyMsgUtils?.clearReply()
    chatInput?.setDeleteEvent(null)
  }

  /**
   * Restores a reply-from-group banner for a recalled FromGroupReply message by parsing its
   * content as MsgReplyFromGroup. Any edit is cleared first. Other types, empty content or
   * unparsable content stop after that clear. There is no shut-up check, and TextState is set at
   * once instead of posted.
   */
  fun showReply(revokeContent: SystemMsg.systemRevoke) {
    clearEdit()
    if (revokeContent.type == IMElemType.FromGroupReply) {
      val content = revokeContent.content
      var replyMsg: MsgReplyFromGroup? = null
      if (!TextUtils.isEmpty(content)) {
        try {
          replyMsg = JsonUtils.getDefaultGson().fromJson(content, MsgReplyFromGroup::class.java)
        } catch (e: Exception) {
          e.printStackTrace()
        }

      }
      if (replyMsg == null) return
      if (null == this.chatReplyMsgUtils) this.chatReplyMsgUtils = ChatReplyMsgUtils(
        context, chatInput.getReplayTv()
      )
      this.chatReplyMsgUtils?.showSendMsg(replyMsg, true)

      chatInput.setInputMode(TextState())

      chatInput?.showKeyboard()
    }
  }

  /**
   * Enters edit mode. It clears any reply, shows the edit frame and fills et_input. The text is
   * the replyContent key when msg is a JSON object that has one, otherwise the parsed MsgText
   * content, otherwise the raw msg. For example {"replyContent":"ok"} gives "ok", while plain
   * "hello" fails both parses and gives "hello". The cursor then moves to the end.
   */
  @Throws(JSONException::class)
  fun showEdit(imBeanMessage: IMBeanMessage?, fromGroup: Boolean = false, delay: Long = 0) {
    clearReply()
    if (null == this.chatEditMsgUtils) this.chatEditMsgUtils = ChatEditMsgUtils(
      context, chatInput.getReplayTv(), chatInput.getEditFrame()
    )
    this.chatEditMsgUtils?.showSendMsg(imBeanMessage, fromGroup, et_input)
    Mloger.d("showEdit imBeanMessage = $imBeanMessage")
    postDelayed({ chatInput?.setInputMode(TextState()) }, delay)
    chatInput.setDeleteEvent {
      chatEditMsgUtils?.clearEdit()
      chatInput?.setDeleteEvent(null)
    }
    if (fromGroup) {
      chatInput?.showKeyboard()
    }
    try {
      var msgText: MsgText? = null
      if (!TextUtils.isEmpty(imBeanMessage?.msg)) {
        try {
          msgText = JsonUtils.getDefaultGson().fromJson(imBeanMessage?.msg, MsgText::class.java)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      et_input.setText(msgText?.content)
      if (isMsgJson(imBeanMessage?.msg) && JSONObject(imBeanMessage?.msg).has("replyContent")) {
        et_input.setText(
          JSONObject(imBeanMessage?.msg).getString("replyContent")
        )
      } else if (msgText?.content.isNullOrEmpty()) {
        et_input.setText(imBeanMessage?.msg)
      }
      et_input.setSelection(et_input.text.length)
    } catch (e: Exception) {
      e.printStackTrace()
      if (imBeanMessage?.msg.isNullOrEmpty()) {
        et_input.setText("")
      } else {
        et_input.setText(imBeanMessage?.msg)
      }
    }
  }

  fun clearEdit() {
    chatEditMsgUtils?.clearEdit()
    chatInput?.setDeleteEvent(null)
  }

  /**
   * True only when the string parses as a JSON object; null, plain text and JSON arrays give
   * false.
   */
  fun isMsgJson(msg: String?): Boolean {
    if (msg == null) return false
    try {
      JSONObject(msg)
    } catch (e: JSONException) {
      return false
    }

    return true
  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventChatMsgReply) {
    // Events without a message are ignored; the event's delay is passed through with fromGroup
    // false, so the keyboard is not opened here.
    if (null == event.msg) return

    this.showReply(event.msg!!, false, event.delay)

  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  @Throws(JSONException::class)
  fun onMessageEvent(event: EventChatMsgEdit) {
    if (null == event.msg) return

    this.showEdit(event.msg!!, false, event.delay)
  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventKill) {
    // Acts only when the event targets the current chat and the chat is a group; isKiss is handed
    // to killGroup unchanged.
    val chatId = this.chatId
    if (event.groupId != null && chatId == event.groupId) {
      if (this.type == IMConversationType.Group) {
        chatInput.killGroup(event.isKiss)
      }
    }
  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventShutUp) {
    // Works out the lock after a group shut-up change. The owner is always unlocked. A manager is
    // unlocked unless the group's shutUp flag is set. Otherwise isShutUp true locks fully, group
    // shutUp alone switches to member shut-up, and anything else unlocks. For example, a manager
    // in a shutUp group receiving isShutUp false ends in member shut-up.
    if (event.groupId == null || event.groupId != chatId) {
      return
    }
    if (IMConversationType.Group == this.type) {
      /**
       * 群主和管理员的禁言不需要判断
       */
      val mine = IMUserInfo.getInstance().userId
      if (IMGroupManager.getInstance().isGroupOwner(event.groupId, mine)) {
        chatInput.setShutUp(false)
        return
      }
      val isManage = IMGroupManager.getInstance().isGroupManager(event.groupId, mine)
      val groupInfo = IMGroupManager.getInstance().getGroupInfoById(event.groupId)
      val groupAllShutUp = groupInfo?.shutUp.toBoolean()
      if (isManage && !groupAllShutUp) {
        chatInput.setShutUp(false)
        return
      }
      if (event.isShutUp) {
        chatInput.setShutUp(event.isShutUp)
      } else if (groupAllShutUp) {/**
       * 成员禁言
       */
        chatInput.openMemberShutUp()
      } else {
        chatInput.setShutUp(event.isShutUp)
      }
      // Either flag being set also hides the keyboard and empties the editor, so unsent text
      // cannot be sent after the lock.
      if (event.isShutUp || groupAllShutUp) {/**
       * 禁言时 自动清空键盘
       */
        hideSoftInput()
        et_input.setText("")
      }
    }

  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventMemberShutUp) {
    // Ignored while fully shut-up. It applies only to the current group chat and only when that
    // group is a super group. Changes the user sent are skipped. isShutUp true switches to member
    // shut-up and empties the editor; false unlocks.
    if (chatInput.mInputState is ShutUpState) return
    if (event.groupId != null && event.groupId == chatId && IMConversationType.Group == this.type) {/**
     * 自己发出的禁言不处理
     */
      if (event.senderId != null && event.senderId == IMUserInfo.getInstance().userId) {
        return
      }
      val groupInfo = IMGroupManager.getInstance().getGroupInfoById(event.groupId)
      if (groupInfo != null && groupInfo.isSuper) {
        if (event.isShutUp) {
          chatInput.openMemberShutUp()

          /**
           * 成员禁言 自动清空键盘
           */
          hideSoftInput()
          et_input.setText("")
        } else {
          chatInput.setShutUp(false)
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventGroupNameInput) {
    // Collapses to NoneState unless the input is locked or already in TextState, so active typing
    // is not interrupted.
    if (chatInput.mInputState is ShutUpState) return
    if (chatInput.mInputState is ShutUpMemberState) return
    if (chatInput.mInputState is TextState) return
    if (chatInput.mInputState is SuperGroupLimitHintState) return
    chatInput.setInputMode(NoneState())
  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: ChatAitMemeber) {
    val contactInfo = event.item.friendInfo
    IMGroupManager.getInstance().apply {
      val groupInfo = getGroupInfoById(mGroupInfo?.id)
      val isManage = groupInfo?.isManager
    }
    if (contactInfo != null) {
      val isGroupOwner = mGroupInfo?.owner == UserInfoUtils.getInstance().userId
      val isManage = mGroupInfo?.isManager == true

      /**
       * 禁言状态只有群主或管理员才能 @人
       */
      val isShutUp = mGroupInfo?.status?.toBoolean()
      if (isShutUp == true && !isGroupOwner && !isManage) {
        return
      }
      chatInput.addAtSpan("@", contactInfo.groupName, contactInfo.friendId)
    }
  }

  /**
   * Does nothing when no reply banner has ever been created.
   */
  fun checkWithDrawReply(contactId: Long, serverId: Long) {
    chatReplyMsgUtils?.checkWithDrawReply(contactId, serverId)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventChatRevoke) {
    if (event.msg!!.type == IMElemType.TextNew || event.msg?.type == IMElemType.Text || event.msg?.type == IMElemType.FromGroupReply) {
      val contentAll = MessageTextManager.getInstance().getContentAll(event.msg!!.type, event.msg!!.content)
      chatInput.setAddTextToEnd(contentAll!!, true)
      if (event.msg?.type == IMElemType.FromGroupReply) {
        this.showReply(event.msg!!)
      }
      return
    }

    if (event.msg?.type == IMElemType.At) {
      val imMessage = IMManagerExt.getInstance().messageManager.getMessage(event.dbId)
      val contentAll = MessageTextManager.getInstance().getContentAll(event.msg!!.type, event.msg!!.content)
      var spans: ArrayList<AitTextSpan>? = null
      if (!TextUtils.isEmpty(imMessage?.extra)) {
        try {
          val ait = object : TypeToken<ArrayList<AitTextSpan>?>() {
          }.type
          spans = JsonUtils.getDefaultGson().fromJson(imMessage?.extra, ait)
        } catch (e: Exception) {
          e.printStackTrace()
        }

      }
      if (spans != null) {
        chatInput.addSpanAll(contentAll!!, spans.toTypedArray(), true)
      } else {
        chatInput.setAddTextToEnd(contentAll!!, true)
      }

    }

  }

  @Suppress("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventMoreInputField) {
    // Rebuilds the function panel for the current conversation type.
    chatInput.resetFunctionPanel(type)
  }

  /**
   * Sends the editor content. In the save-money chat, non-empty text goes to SaveMoneyAccount, and
   * empty text falls through to the normal paths. Those paths are tried in order:
   * reply-from-group, reply, edit, then plain or @. Reply and edit use the sensitive-word-filtered
   * text, while plain and @ sends use the raw chatInput.text. The editor, reply, edit and
   * isEditReply are reset whatever path ran.
   */
  fun sendText() {
    val msgReplyUtils = this.chatReplyMsgUtils
    val msgEditUtils = chatEditMsgUtils
    if (chatId == SaveMoneyAccount.getOfficalId() && !TextUtils.isEmpty(chatInput.text)) {
      SaveMoneyAccount.checkTaokouling(chatInput.text)
      SaveMoneyAccount.sendTextMessage(chatInput.text, true)
    } else {
      val userIds = chatInput.userIdString
      val text = chatInput.text
      /**
       * 文本信息敏感词过滤
       */
      var filterContent = SensitiveWordFilter.filterContent(text)
      if (filterContent == text) {//无敏感词
        filterContent = text
      }
      // Reply-from-group wins over an ordinary reply and carries no user ids; when replyMsg is not
      // a MsgReplyFromGroup nothing is sent, but the state is still cleared below.
      if (msgReplyUtils != null && msgReplyUtils.isReplyFromGroup) {
        val msg = msgReplyUtils.replyMsg
        if (msg is MsgReplyFromGroup) {
          this.chatReplyMsgUtils!!.setReplyMsg(filterContent, null)
          MessageClient.with(chatId, this.type).asReplyFromGroup(msg).send()
        }
      } else if (msgReplyUtils != null && msgReplyUtils.isReply) {
        this.chatReplyMsgUtils!!.setReplyMsg(filterContent, userIds)
        val msg = msgReplyUtils.replyMsg
        MessageClient.with(chatId, this.type).asReplyNew(msg!!).send()
      } else if (msgEditUtils != null && msgEditUtils.isEdit) {
        this.chatEditMsgUtils!!.setEditMsg(filterContent, userIds)
        val imBeanMessage = msgEditUtils.editMsg?.imBeanMessage
        Mloger.d("sendText imBeanMessage = $imBeanMessage")
        val conType = imBeanMessage?.type ?: IMConversationType.Single
        val chatId = imBeanMessage?.chatId ?: 0L
        val msgId = imBeanMessage?.serverId ?: 0L
        val contactId = imBeanMessage?.contactId ?: 0L
        val createTime = imBeanMessage?.createTime ?: 0L
        editMsg(conType, chatId, msgId, contactId, createTime, filterContent)
      } else {
        // An empty userIdString means no mentions, so plain text is sent; otherwise the mention
        // spans go with it.
        if (TextUtils.isEmpty(userIds)) {
          MessageClient.with(chatId, this.type).asTextNew(chatInput.text).send()
        } else {
          MessageClient.with(chatId, this.type)
            .asAtText(chatInput.text, userIds, chatInput.getSpanAll()).send()
        }
      }
    }
    chatInput.setText("")
    chatReplyMsgUtils?.clearReply()
    chatEditMsgUtils?.clearEdit()
    isEditReply = false
  }

  /**
   * 提交消息编辑，结果只记录日志
   */
  private fun editMsg(
    type: IMConversationType,
    l: Long,
    msgId: Long,
    edId: Long? = 0,
    date: Long,
    text: String?
  ) {
    // A null text is sent as an empty string; if editMsg returns null, the safe calls attach no
    // callbacks.
    SingleSocketApi.editMsg(type, l, msgId, edId, date, text ?: "")?.setOnSuss { data, s ->
      Mloger.d("editMsg succ  data = $data, s = $s")

    }?.setOnFail { code, errMsg, errObj ->
      Mloger.d("editMsg fail  code = $code, errMsg = $errMsg, errObj = $errObj")


    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only RESULT_OK is handled. 3001 adds the picked names with empty leading mask text, and 3002
    // passes "@" as the mask for the first name. An extra that is not a String becomes null, which
    // leads to an everyone mention.
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        3001 -> {
          val name = data?.getExtraValue() as? String
          val id = data?.getExtraId() as? String
          Mloger.d("TYPE_AIT $name, $id REQUEST_AT_SPECIFIED")
          addAtSpan(name, id)
        }

        3002 -> {
          val name = data?.getExtraValue() as? String
          val id = data?.getExtraId() as? String
          Mloger.d("TYPE_AIT $name, $id REQUEST_AT_SPECIFIED_FROM_SUPER_GROUP")
          addAtSpan(name, id, "@")
        }
      }
    }
  }

  fun addAtSpan(name: String?, s: String?, initMaskText: String = "") {
    if (name.isNullOrEmpty() || s.isNullOrEmpty()) {
      chatInput.addAtSpan(initMaskText, context.getString(R.string.im_all_man), -1L)
      return
    }
    try {
      val groupSplit = name.split(",")
      val idSplit = s.split(",")

      var couldAitNext = true

      val lastIndex = groupSplit.lastIndex
      groupSplit.forEachIndexed { index, groupName ->
        Mloger.d(" = couldAitNext = $couldAitNext")
        if (couldAitNext) {
          couldAitNext = chatInput.addAtSpan(
            if (index == 0) initMaskText else "@", groupName, idSplit[index].toLong()
          )
        }
        // This return leaves addAtSpan itself, not just the lambda.
        if (index == lastIndex) {
          return
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Stores the contact and group and sets the lock state. A contact chat is always unlocked. A
   * group passes killStatus to killGroup, and only when killStatus is true are the shut-up rules
   * checked; otherwise the shut-up state is left as it was. When checked, status true locks fully
   * unless the user is owner or manager. Otherwise a non-owner in a shutUp group, managers
   * included, gets member shut-up, and everyone else is unlocked.
   */
  fun setChatInfo(contact: IMBeanFriend?, group: IMBeanGroup?) {
    this.mContactInfo = contact
    this.mGroupInfo = group

    if (contact != null) {//好友没有禁言
      chatInput.killGroup(false)
      chatInput.setShutUp(false)
    } else if (group != null) {//群聊处理禁言
      Mloger.e("-----------------在群中的状态-----------(${group.killStatus})")
      chatInput.killGroup(group.killStatus.toBoolean())
      if (group.killStatus.toBoolean()) {
        val isGroupOwner = group.owner == IMUserInfo.getInstance().userId
        val isManage = IMGroupManager.getInstance()
          .isGroupManager(group.id, IMUserInfo.getInstance().userId)
        if (group.status.toBoolean() && !isGroupOwner && !isManage) {/**
         * 禁言：1 —— 是，0 —— 否
         */
          chatInput.setShutUp(true)
        } else if (!isGroupOwner && group.shutUp.toBoolean()) {/**
         * 成员禁言
         */
          chatInput.openMemberShutUp()
        } else {
          chatInput.setShutUp(false)
        }
      }
    }
  }

}
