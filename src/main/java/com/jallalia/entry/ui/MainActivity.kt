package com.jallalia.entry.ui

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.GroupAlbumDbBean
import com.jallalia.entry.R
import com.jallalia.im.basic.bean.isNoticeForConversationIcon
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatNumChange
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.im.basic.event.EventGetOfflineRes
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.floatingwindow.bean.MsgFile
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupAlumSocketApi
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.album.AlbumData
import com.jallalia.module.im.ui.album.GroupAlbumDBManager
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页: hosts the tabs of mainTabs. The page extra (goMainActivity) picks the tab; pages past the
 * last tab (album and wallet returns) open the last one.
 */
@Route(path = AroConstants.ARO_APP_MAIN)
open class MainActivity : BaseActivity() {
    private val fragments = ArrayList<Fragment>()
    private val tabViews = ArrayList<TextView>()
    private var current = -1

    override fun getContentViewId(): Int = R.layout.activity_main

    override fun initUI() {
        val tabBar = findViewById<LinearLayout>(R.id.ll_main_tab)
        val transaction = supportFragmentManager.beginTransaction()
        mainTabs.forEachIndexed { index, tab ->
            val fragment = supportFragmentManager.findFragmentByTag(tab.name)
                ?: (tab.clazz.newInstance() as Fragment).also { transaction.add(R.id.fl_main_content, it, tab.name) }
            transaction.hide(fragment)
            fragments.add(fragment)
            val tabView = TextView(this).apply {
                setText(tab.title)
                gravity = Gravity.CENTER
                setOnClickListener {
                    TabClickCallback(index == current)
                    selectTab(index)
                }
            }
            tabBar.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tabView)
        }
        transaction.commitNow()
    }

    /**
     * A signed-in user's account, IM and long-service (LS) connections start here (SplashActivity opens
     * this screen for a saved session, every sign-in page after signing in); LS connects unless the start
     * already did. Failures of the IM login are left to its own error handling.
     */
    override fun initEventAndData() {
        selectTab(intent.extraValue as? Int ?: 0)
        AccountLoginCallback(false)
        IMManager.getInstance().loginBy(UserInfoUtils.getInstance().tokenId, EmptyAction, MessageCallback, "MainActivity")
        if (SocketClient.isConnect() != true) SocketClient.connect(application)
        initGroupAlbumDb()
        EventBusUtils.register(this)
    }

    override fun onResume() {
        super.onResume()
        // back on the tabs (a chat read, a start): the Chats tab's marks are counted again
        EventBusUtils.post(EventGetChatNum())
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * The recount of the Chats list that EventGetChatNum asks for, as SecretConversationPresenter counts the secret
     * list: unread messages of the chats whose notice shows them, and whether a chat holds an @ of the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGetChatNum) {
        mLaunchJob(mMain) {
            val conversations = withContext(Dispatchers.Default) {
                val secretFriend = IMFriendsManager.instance.getSecretFriend().map { it.friendId }
                IMManagerExt.getInstance().conversationManager.conversationListByAll.filter { !secretFriend.contains(it.contactId) }
            }
            var num = 0
            conversations.filter { !it.notice.isNoticeForConversationIcon() }
                .forEach { num += ChatInfoUtils.getUnReadNum(it.unReadCount, it.unReadCountCustomer) }
            EventBusUtils.post(EventChatNumChange(num, containAtMessage = conversations.any { it.atCount > 0 }, isReFresh = true, isNeedVibrator = false))
        }
    }

    /** The offline pull's end (IMOfflineManager.endGetOffline): what it stored, mentions among it, is counted again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGetOfflineRes) {
        onMessageEvent(EventGetChatNum())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectTab(intent.extraValue as? Int ?: 0)
    }

    private fun selectTab(page: Int) {
        val index = page.coerceIn(0, mainTabs.size - 1)
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        val hidden = fragments.getOrNull(current)
        if (hidden != null) transaction.hide(hidden)
        transaction.show(fragments[index]).commitAllowingStateLoss()
        // The tabs build their content on the visible hint, as pages of a pager do, and skip a hint
        // given before their view exists: it is posted, so the first tab gets it once attached.
        findViewById<View>(R.id.fl_main_content).post {
            hidden?.userVisibleHint = false
            fragments[index].userVisibleHint = true
        }
        current = index
        mainTabs.forEachIndexed { i, tab ->
            val selected = i == index
            tabViews[i].isSelected = selected
            tabViews[i].setCompoundDrawablesWithIntrinsicBounds(
                null, ContextCompat.getDrawable(this, if (selected) tab.selectedIcon else tab.icon), null, null
            )
        }
    }

    private val offlineTutorialAction: () -> Unit = {
        SPUtils.put("offfline_tutorial", true)
    }

    fun initGroupAlbumDb() {
        val groupAlbumDBManager = GroupAlbumDBManager()
        val dbBeans = groupAlbumDBManager.getFileList().takeIf { it.isNotEmpty() } ?: return
        val groupManager = GroupManager()
        val gson = Gson()
        for (dbBean in dbBeans) {
            // 提取出dataArrayList
            val dataArrayList = gson.fromJson<List<AlbumData>>(dbBean.content,object : TypeToken<List<AlbumData>>() {}.type)
            // A non-empty list is finished with status 1 and its paths. On success one group-album
            // message is sent with the item count and the first item's path.
            if (dataArrayList.isNotEmpty()){
                GroupAlumSocketApi.finishUpload(
                    dbBean.groupId,
                    dataArrayList.map { it.path }.toMutableList(),
                    dbBean.taskId,
                    dataArrayList.map { it.size/1024 }.sum(),
                    1
                ).setOnSuss_2 {code,ut->
                    MessageClient.with(dbBean.groupId, IMConversationType.Group).asGroupAlbum(dataArrayList.size,dataArrayList.get(0).path).send()
                    // The row is deleted only after the server confirms, so a failed upload keeps
                    // its row and is finished again on the next call.
                    groupAlbumDBManager.delFileData(dbBean.taskId)
                }.setOnFail_2 { code, msg, data ->
                }
            }else{
                // An empty list is still finished, with no paths, size 0 and status 2, and sends
                // no message.
                GroupAlumSocketApi.finishUpload(
                    dbBean.groupId,
                    ArrayList(),
                    dbBean.taskId,
                    0,
                    2
                ).setOnSuss_2 {code,ut->
                    groupAlbumDBManager.delFileData(dbBean.taskId)
                }.setOnFail_2 { code, msg, data ->
                }
            }
        }
    }


    /**
     * 显示停用
     */
    protected open fun showAccountBandDialog() {
        val dialog = ConfirmDialog()
            .setTitle(Utils.getContext().getString(R.string.im_account_band_tip))
            .setContent(Utils.getContext().getString(R.string.base_account_part_banned))
            .setConfirm(Utils.getContext().getString(R.string.im_account_band_confirm_i_got_it))
            .setConfirmListener {}
            .setOutCancel(false)
        // Throws if no activity is on top.
        dialog.show(AppManager.getInstance().topActivity()!!)
    }


    suspend fun onFloatClick(fileBean: MsgFile, isShowing: Boolean) {
        // A missing local path becomes an empty string.
        val f = FileBean(
            fileName = fileBean.name, fileLocalPath = fileBean.localPath ?: "",
            fileSize = fileBean.size, fileUrl = fileBean.path
        )
        // While the window is showing, wait 500 ms before opening the download screen.
        if (isShowing) {
            delay(500)
        }
        DownloadActivity.go(this, null, null, f, fileBean.ut)
    }
}
