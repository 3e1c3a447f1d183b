/*
 * Builds and posts the chat content for the save-money official account, whose id is used as both
 * the chat id and the contact id. Shared-link lookups go through checkTaokouling, which queries
 * IMApi, labels the result in checkTaokoulingHasSale and posts it. Text, image and link messages
 * are all built by getIMBeanMessage before OfficialManager.sendMessage. Greeting and menu data
 * fetched by getMenuAndGreet are cached as JSON in SPUtils and read back by getGreetContent and
 * getMenu. The flag mIsAddedToFloating is shared by the dialog toggle and by
 * removeWhenEnterSaveMoney and addBackFloatWhenLeave, which work as a pair.
 */
package com.jallalia.lib.im.utils.offical

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanSaveMoneyGreet
import com.jallalia.im.basic.bean.BeanSaveMoneyMenu
import com.jallalia.im.basic.bean.BeanSaveMoneyOffline
import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.floatingwindow.FloatBeanFactory
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ListDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

object SaveMoneyAccount : IOfficalAccount {

    override val officalId = 1529065500000
    /**
     * The property officalId already compiles to a JVM getter named getOfficalId(), so this
     * function needs the JvmName to avoid a signature clash; Java callers see it as officalIdOf().
     */
    @JvmName("officalIdOf") fun getOfficalId() = officalId

    override fun officalName() = StringUtils.getString(R.string.im_save_money_account)

    override fun getOfficalIcon() = "file:///android_asset/save_money_icon_202006301457.webp"


    const val FIRST_MSG_EXTRA = "first_msg_extra" //省钱首次打开时的引导页的Extra

    const val SECOND_MSG_EXTRA = "sm_second_msg_extra"  //省钱第二次打开的打招呼的extra

    /**
     * The id as a string, used as the floating-window key in every FloatWindowManager call here.
     */
    fun idPath() = officalId.toString()

    /**
     * 检查是否有优惠或者有购买链接
     */
    fun checkTaokoulingHasSale(data: BeanTaokouling): Boolean {
        // Both bounds are parsed with a day-only format. The coupon check below treats them as a
        // half-open range, so a server time equal to the parsed end value is already outside the
        // window.
        val startTime = TimeUtils.string2Millis(data.couponStartTime, TimeUtils.LOCALE_FORMAT_DAY)
        val endTime = TimeUtils.string2Millis(data.couponEndTime, TimeUtils.LOCALE_FORMAT_DAY)

        // Any of the three checks can set this. A later check can overwrite the uiUrl set by an
        // earlier one.
        var hasSale = false

        //1.检查淘宝返利
        var back = ""
        var desc = ""
        var price = ""
        // The rebate branch needs half of qhFinalCommission, after cutTwo, to stay above zero; a
        // commission of 4.0 gives a hint of 2.0.
        if (data.itemInfo != null && data.itemInfo!!.qhFinalCommission > 0 && BigDecimalUtils.cutTwo(data.itemInfo!!.qhFinalCommission / 2) > 0) {
            val money = BigDecimalUtils.cutTwo(data.itemInfo!!.qhFinalCommission / 2)
            back = Utils.getContext().getString(R.string.save_money_rebate_hint, money.toString())
            desc += Utils.getContext().getString(R.string.save_money_rebate_desc)
            hasSale = true
            data.uiUrl = data.itemUrl // 购买按钮
            // zkFinalPrice is scaled by 100 and divided back by 100.0 before roundTwo, so 19.9
            // becomes 1990.0 and then 19.9.
            price = Utils.getContext().getString(R.string.save_money_pay_price, BigDecimalUtils.roundTwo(BigDecimalUtils.divide(data.itemInfo!!.zkFinalPrice * 100, 100.0)))
        }


        var coupon = ""//优惠
        //2.检查优惠券
        if (!TextUtils.isEmpty(data.couponClickUrl) && data.couponRemainCount > 0 && data.itemInfo != null) {
            val millis = TimeUtils.getServerMillis()
            if (millis in startTime until endTime) {
                hasSale = true
                coupon = Utils.getContext().getString(R.string.save_money_coupon_price, BigDecimalUtils.roundTwo(BigDecimalUtils.divide(data.itemInfo!!.qhFinalPrice * 100, 100.0)))
                desc += Utils.getContext().getString(R.string.save_money_click_to_receive_coupon)
                data.uiUrl = data.couponClickUrl //　领取按钮
            }
        }


        //3.其他
        if (!TextUtils.isEmpty(data.itemUrl)) {
            hasSale = true

            if (TextUtils.isEmpty(coupon)) {
                data.uiUrl = data.itemUrl // 购买按钮
            }
            // The pay price is recomputed whenever itemInfo exists, so price can be filled here
            // even without a rebate.
            data.itemInfo?.let { price = Utils.getContext().getString(R.string.save_money_pay_price, BigDecimalUtils.roundTwo(BigDecimalUtils.divide(it.zkFinalPrice * 100, 100.0))) }
        }

        if (hasSale) {
            // The first match wins: a rebate with a coupon gives "back,coupon", a rebate alone
            // gives "back,price", then the coupon alone, then the price alone. If the sale came
            // only from itemUrl with no itemInfo, every string is empty, no branch runs, and
            // uiTitle and uiIntro keep their old values.
            when {
                !TextUtils.isEmpty(back) && !TextUtils.isEmpty(coupon) -> {
                    data.uiTitle = "$back,$coupon"
                    data.uiIntro = Utils.getContext().getString(R.string.save_money_rebate_complete_desc)
                }
                !TextUtils.isEmpty(back) -> {
                    data.uiTitle = "$back,$price"
                    data.uiIntro = Utils.getContext().getString(R.string.save_money_rebate_complete_desc)
                }
                !TextUtils.isEmpty(coupon) -> {
                    data.uiTitle = coupon
                    data.uiIntro = Utils.getContext().getString(R.string.save_money_click_to_receive_coupon)
                }
                !TextUtils.isEmpty(price) -> {
                    data.uiTitle = price
                    data.uiIntro = Utils.getContext().getString(R.string.save_money_click_to_oder)
                }
            }
        }




        return hasSale
    }

    /**
     * Error code -1 means the lookup found no discount and posts a plain hint; any other error
     * falls back to sendErrorMsg. On success a message is posted only when checkTaokoulingHasSale
     * returns true, so a result without a sale posts nothing.
     */
    fun checkTaokouling(str: String) {
        subscribeRes(IMApi.getInstance().queryTaokouling(str), { code, msg, pro ->
            if (code == -1) {
                //无优惠
                sendTextMessage(Utils.getContext().getString(com.jallalia.lib.im.R.string.save_money_no_discount_hint))
            } else {
                sendErrorMsg()
            }

        }) { b ->

            if (checkTaokoulingHasSale(b)) {
                sendTaokoulingMessage(b)
            }
        }
    }

    fun sendCheckingMsg() {
        sendTextMessage(Utils.getContext().getString(R.string.im_querying_hint))
    }

    fun sendErrorMsg() {
        // Nothing is posted if no greeting is cached, the cached JSON fails to parse, or
        // notCommandReply is empty.
        getGreetContent()?.let {
            if (!TextUtils.isEmpty(it.notCommandReply)) {
                sendTextMessage(it.notCommandReply)
            }
        }
    }

    /************************ 显示收起的相关控制代码 ***********************************/
    fun showAddFloatDialog(context: Context) {

        // The dialog has a single item that toggles the window, so its label follows the current
        // mIsAddedToFloating state.
        val text = if (mIsAddedToFloating)
            Utils.getContext().getString(R.string.im_cancel_floating_window)
        else
            Utils.getContext().getString(R.string.im_add_floating_window)

        ListDialog()
            .setStringList(listOf(text to 0))
            .setOnItemClickListener {
                // Only AppCompatActivity contexts can run the overlay permission check; with any
                // other context the click does nothing.
                if (context is AppCompatActivity) {
                    context.checkOverlayPermission {
                        showOrRemoveFW(context)
                    }
                }
            }.show(context)
    }

    private fun showOrRemoveFW(context: Context) {
        if (mIsAddedToFloating) {
            removeFromFloating()
        } else {
            add(context)
        }
        // The flag flips after either branch, so the next dialog shows the opposite label.
        mIsAddedToFloating = !mIsAddedToFloating
    }


    private var mFloatMaxHintDialog: ConfirmDialog? = null

    /**
     * True while this account's floating window counts as added. The dialog label, the toggle and
     * addBackFloatWhenLeave all read it.
     */
    private var mIsAddedToFloating = false

    private fun removeFromFloating() {
        FloatWindowManager.removeWindow(idPath())
        ToastUtil.showShort(Utils.getContext().getString(R.string.im_floating_window_canceled))
    }

    fun add(context: Context) {
        // The page closes only when addWindow returns a non-null result and the context is a
        // BaseActivity.
        if (FloatWindowManager.addWindow(FloatBeanFactory.createSaveMoneyFloat(idPath())) != null) {
            if (context is BaseActivity) {
                context.finish()   //浮动窗口添加成功后，关闭该页面
            }
        }
    }


    /**
     * 进入这个账号的时候移除该浮窗
     * 成功移除时记录为已添加浮窗，离开时再加回
     */
    fun removeWhenEnterSaveMoney() {
        // Only a non-null result from removeWindow sets the flag, so addBackFloatWhenLeave puts
        // the window back only if one was open on entry.
        mIsAddedToFloating = FloatWindowManager.removeWindow(idPath(), false) != null
    }

    fun addBackFloatWhenLeave() {
        if (mIsAddedToFloating) {
            FloatWindowManager.addWindowByIdPath(idPath())
        }
    }

    /************************ 显示收起的相关控制代码 ***********************************/

    fun sendTaokoulingMessage(data: BeanTaokouling) {
        // The link data becomes the JSON body of a message with the Taoukouling element type.
        OfficialManager.sendMessage(getIMBeanMessage(data, IMElemType.Taoukouling))
    }


    /**
     * save is passed unchanged to OfficialManager.sendMessage. A non-null extra tags the message,
     * using the same field that getSecondGreet uses to find and delete its earlier greeting.
     */
    fun sendTextMessage(str: String, isSelf: Boolean = false, save: Boolean = true, extra: String? = null) {
        val beanMessage = getIMBeanMessage(MsgText(str, ""), IMElemType.TextNew, isSelf)
        if (extra != null) {
            beanMessage.extra = extra
        }
        OfficialManager.sendMessage(beanMessage, save)
    }





    fun sendImageMessage(msg: MsgImage, save: Boolean = true, extra: String? = null) {
        val beanMessage = getIMBeanMessage(msg, IMElemType.ImageNew)
        if (extra != null) {
            beanMessage.extra = extra
        }
        OfficialManager.sendMessage(beanMessage, save)
    }


    /**
     * chatId and contactId are both the account id, so every message lands in this one
     * conversation. serverId comes from the device clock while createTime uses server time;
     * resolveOffline overwrites both. The status is already set to sent, and the body is stored as
     * JSON of whatever object is passed in.
     */
    fun getIMBeanMessage(body: Any, type: IMElemType, isSelf: Boolean = false): IMBeanMessage {
        return IMBeanMessage().apply {
            chatId = officalId
            contactId = officalId
            serverId = System.currentTimeMillis()
            sendStatus = SendStatus.sendSuss
            msg = JsonUtils.getJsonStr(body)

            this.isSelf = isSelf
            this.contentType = type
            createTime = TimeUtils.getServerMillis()
        }
    }

    /************************接口请求*********************************************/

    var isRequestMenu: Boolean = true
    var isRequestGreet: Boolean = true
    /**
     * Each request clears its flag only when data is non-null, so a failed or empty reply is
     * retried on the next call. The flags live only in memory, so a new process fetches again.
     */
    fun getMenuAndGreet() {

        if (isRequestGreet) {
            OfficialSocketApi.getSmGreet().setOnSuss { data, msg ->
                if (data != null) {
                    isRequestGreet = false
                    val json = JsonUtils.getJsonStr(data)
                    SPUtils.put(KEY_SAVE_MONEY_GREET, json)
                }
            }
        }

        if (isRequestMenu) {
            OfficialSocketApi.getSmMenu().setOnSuss { data, msg ->
                if (data != null) {
                    isRequestMenu = false
                    saveMenu(data)
                }
            }
        }


    }

    private const val KEY_IS_FIRST_GREET = "savemoney_first_greet"
    private const val KEY_SECOND_GREET = "savemoney_second_greet"

    /**
     * Returns null when nothing is cached or the JSON cannot be parsed, so callers must handle a
     * missing greeting.
     */
    private fun getGreetContent(): BeanSaveMoneyGreet? {
        val json = SPUtils.get(KEY_SAVE_MONEY_GREET, "")
        if (!TextUtils.isEmpty(json)) {
            return try {
                JsonUtils.defaultGson.fromJson(json, BeanSaveMoneyGreet::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }


    /**
     * Reading this property runs getSecondGreet with all its side effects; Java sees the getter as
     * secondGreet().
     */
    @get:JvmName("secondGreet") val secondGreet: Unit get() = getSecondGreet()

    fun getSecondGreet() {
        // The flag is stored per user id. The first call only sets it, and every later call posts
        // the greeting.
        val hasSecond = SPUtils.get(KEY_SECOND_GREET + UserInfoUtils.getInstance().userId, false)
        if (hasSecond) {
            //第二次进入了显示第二次打招呼
            getGreetContent()?.let {
                if (!TextUtils.isEmpty(it.greetings)) {
                    // Deleting the messages tagged SECOND_MSG_EXTRA first keeps a single copy of
                    // this greeting however often it is shown. The new copy is written straight
                    // into the message store with createMessage, not through OfficialManager.
                    IMManagerExt.getInstance().messageManager.deleteSameExtra(officalId, IMConversationType.Single, SECOND_MSG_EXTRA)
                    val message = getIMBeanMessage(MsgText(it.greetings, ""), IMElemType.TextNew)
                    message.extra = SECOND_MSG_EXTRA
                    IMManagerExt.getInstance().messageManager.createMessage(message)
                }
            }

        } else {
            SPUtils.put(KEY_SECOND_GREET + UserInfoUtils.getInstance().userId, true)
        }
    }


    private const val KEY_SAVE_MONEY_MENU = "sm_menu"
    private const val KEY_SAVE_MONEY_GREET = "savemoney_greet_content"
    /**
     * Like getGreetContent, this returns null when nothing is cached or the stored JSON fails to
     * parse.
     */
    fun getMenu(): BeanSaveMoneyMenu? {
        val json = SPUtils.get(KEY_SAVE_MONEY_MENU, "")
        if (!TextUtils.isEmpty(json)) {
            LogUtil.d("save_menu ----- >$json")
            return try {
                JsonUtils.defaultGson.fromJson(json, BeanSaveMoneyMenu::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    fun saveMenu(beanSaveMoneyMenu: BeanSaveMoneyMenu) {
        val json = JsonUtils.getJsonStr(beanSaveMoneyMenu)
        SPUtils.put(KEY_SAVE_MONEY_MENU, json)
    }

    fun getOfflineTextMsg() {
        IMWebSocket.getInstance().sendMsg(WSEnum.opSaveMoneyOffline, "", 0L)
    }


    fun resolveOffline(str: String) {
        // A literal "null" string returns early, before any parsing.
        if (str == "null") return

        Mloger.d("省钱小助手离线：$str")
        val listType = object : TypeToken<List<BeanSaveMoneyOffline>>() {}.type
        val offline = JsonUtils.defaultGson.fromJson<List<BeanSaveMoneyOffline>?>(str, listType)
        // The safe call covers both a null result from Gson and an empty list.
        if (offline?.isNotEmpty() == true) {
            offline.forEach {
                // Entries with empty content are skipped, as are entries for which isExistMessage
                // reports true; the id checked is the same one that becomes serverId below.
                if (!TextUtils.isEmpty(it.content) && !isExistMessage(it.id, IMElemType.TextNew)) {
                    val beanMsg = getIMBeanMessage(MsgText(it.content ?: ""), IMElemType.TextNew).apply {
                        // The server's orderTime and id replace the local defaults set by
                        // getIMBeanMessage.
                        createTime = it.orderTime
                        serverId = it.id
                    }
                    OfficialManager.sendMessage(beanMsg)
                }

            }
        }
    }
}
