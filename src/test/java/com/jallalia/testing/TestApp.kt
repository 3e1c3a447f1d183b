package com.jallalia.testing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.lib.cons.HttpCons
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager as ImReConnectManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.socket.WebSocketManager
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.SelectSendActivity
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.websocket.SocketMsgCallBack
import com.jallalia.lib.http.websocket.SocketMsgConf
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.connect.ReConnectManager
import com.jallalia.module.im.IMLifecycle
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.adapter.PictureImageGridAdapter
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import cons.BHttpCons
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubClient
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** What the job tests share: the stand-in server, the app pointed at it, a signed-in user. */
object TestApp {

    private var shared: StubServer? = null

    /**
     * The stand-in server, started once and shared by the tests of one JVM (each test uses its own phone numbers).
     * The app reads app.server into static fields, and Robolectric keeps its class loader, and so those fields,
     * from one test class to the next; a server on a new port for each class would leave them pointing at an old
     * one, and the old port can't be taken again while the app's connection pools still hold connections to it.
     * Each test's Application gets the manifest's WbxInstaller (the pay SDK's) once, as Android creates a manifest's
     * providers at process start; Robolectric does not. Robolectric also starts each test's clock anew: the app's one
     * debounce time for taps (ActionDebouncer), set on an earlier test's later clock, would swallow this test's taps.
     * A config request (SassConfigHelper) that an earlier test left in flight loses its reply with that test's main
     * looper and would leave isRequesting set, so that every later getConfig is skipped, as a new process's is not.
     * So does the reply to a group read receipt (GroupMsgReadStatusApi.markGroupMsgsRead) that an earlier test ends
     * before: ChatMsgReadMarkManager's isGroupSendIng would stay set, and no group receipt would go out again.
     * Tests follow each other faster than a person: a toast within 500 ms (wall clock) of the last one is dropped
     * (ToastUtil.oneTime), so an earlier test's last toast would swallow this test's first; and a config loaded less
     * than 5 s before is handed back from memory instead of asked for (SassConfigHelper.isGetConfig), while an earlier
     * test's logout (deleteCurrentSaasConfig) has emptied that memory: nothing is handed back, and the id page's
     * Continue never opens the next page. An earlier test may end with the shared progress dialog (ProgressDialog)
     * up on a screen that is never destroyed (a phone's would be, and BaseActivity.onDestroy would drop the dialog),
     * while the reply that would close it goes with that test's main looper: showPro skips a dialog still added, so
     * no later screen would show one.
     */
    @Synchronized
    fun server(): StubServer {
        val s = shared ?: StubServer().start().also { s ->
            shared = s
            Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
        }
        System.setProperty("app.server", s.url)
        System.setProperty("app.sign.key", s.signKey)
        System.setProperty("app.nf.key", s.nfKey)
        if (WbxInstaller.getApplicationContext() !== RuntimeEnvironment.getApplication()) Robolectric.setupContentProvider(WbxInstaller::class.java)
        Class.forName("com.jallalia.lib.extend.ActionDebouncer").getDeclaredField("lastActionTime").apply { isAccessible = true }.setLong(null, 0L)
        SassConfigHelper::class.java.getDeclaredField("isRequesting").apply { isAccessible = true }.setBoolean(null, false)
        ChatMsgReadMarkManager::class.java.getDeclaredField("isGroupSendIng").apply { isAccessible = true }.setBoolean(ChatMsgReadMarkManager.instance, false)
        ToastUtil.oneTime = 0L
        SassConfigHelper::class.java.getDeclaredField("isGetConfig").apply { isAccessible = true }.setBoolean(null, false)
        ProgressDialog::class.java.getDeclaredField("dialog").apply { isAccessible = true }.set(ProgressDialog.getInstance(), null)
        return s
    }

    /** The device is online: Robolectric's active network gets the INTERNET capability that NetworkUtil asks for. */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Points the app at the server as the sign-in screen's first page does: the server id is checked (HttpCons.
     * checkServerId: entrance calls, endpoint/cfg, entrance/cfg_v1), and the replies fill the app's addresses. The check
     * hands the screen on top to the keyword managers; where a test has none yet, a bare one stands for the
     * sign-in screen (LoginActivity, which hosts the page, is not built yet).
     */
    fun pointAt(server: StubServer) {
        online()
        if (ActivityUtils.getTopActivity() == null) Robolectric.buildActivity(Activity::class.java).setup()
        var ok: Boolean? = null
        var why = ""
        HttpCons.checkServerId(server.state.serverId) { r, _, msg -> why = msg; ok = r }
        await(30) { ok != null }
        assertTrue("server id check failed: $why", ok!!)
        await { BHttpCons.HTTP_GET_SASS_ADD.isNotEmpty() } // set by the check's follow-up call, entrance/cfg_v1
    }

    /** Signs a user in on the server and keeps the token and profile as the login screen does. */
    fun signIn(server: StubServer, phone: String, name: String): StubClient {
        wakeEventBus()
        // The sign-in state, the IM session among it, lives in static fields for the whole JVM, and a new IM session
        // starts only after a logout: an earlier test's user is signed out first, by the app's logout, whose cleanup
        // runs on background jobs (the IM database closes a second later; UpLoadManager.clear would otherwise undo
        // the next user's upload setup). The long-service session of an earlier test ends first, with the calls still
        // waiting on it: a late reply to one (10919 for a token that test dropped) would sign the next user out. A
        // reconnect it scheduled (3 s or more on) is called off first: fired during the wait below, it would open a
        // socket whose sign-in this test's app, not online yet, refuses, and which the first call takes as signed in
        // (checkConnectStatus), answered 10919. Closing
        // it fails the socket, which schedules a reconnect: that reconnect is called off once the logout has run, and
        // the auth state goes back to that of a fresh start (0), so calls made meanwhile wait for the next sign-in
        // instead of going out on a socket opened without one (answered 10919, which signs the new user out).
        // The IM reconnect that an earlier test's cut IM socket scheduled (3 s on) is called off as well, and an IM
        // sign-in already running ends first: fired once this test's token is kept, it would sign in by itself, so that
        // this test's IM sign-in, told that one is running or done, would neither succeed nor fail. One whose answers
        // (delivered on the main looper) went with the earlier test's looper never ends: it is ended as a logout ends it.
        ReConnectManager.getInstance().stopDelayConnect()
        ImReConnectManager.getInstance().stopDelayConnect()
        runCatching { await(5) { IMWebSocket.getInstance().authStatus != WSConnect.ING } }.onFailure { IMWebSocket.getInstance().disConnect() }
        SocketClient.outLogin(RuntimeEnvironment.getApplication())
        SocketClient.cancelTaskAll()
        if (UserInfoUtils.getInstance().isLogin() || IMWebSocket.getInstance().isLogin) {
            UserInfoUtils.getInstance().outLogin()
            Thread.sleep(1500)
        }
        ReConnectManager.getInstance().stopDelayConnect()
        SocketManager.instance.setAuthStatus(0)
        pointAt(server)
        val client = StubClient(server, phone).signIn(name)
        client.close()
        UserInfoUtils.getInstance().saveTokenId(client.token)
        var loaded: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { loaded = it }
        await { loaded != null }
        assertTrue("user/userinfo failed", loaded!!)
        return client
    }

    /**
     * Opens the long-service socket (LS, op 252 calls) as the app's start does (AppInitManger.initSocket) and waits
     * for its sign-in (op 7). A session of an earlier test is closed first, and the auth state set back to that
     * of a fresh start (0), so no call goes out under the old sign-in.
     */
    fun connectLs(waitForSignIn: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        SocketClient.outLogin(app)
        SocketManager.instance.setAuthStatus(0)
        SocketClient.init(SocketMsgConf())
        SocketClient.setMsgCallBack(SocketMsgCallBack())
        SocketClient.connect(app)
        if (waitForSignIn) await(20) { SocketClient.isConnect() == true && SocketManager.instance.getAuthStatus() == 1 }
    }

    /**
     * Signs the user (signed in by signIn) in to IM as the app does at start and sign-in (AppLifeCycleManager runs
     * IMLifecycle by route, then IMManager.loginBy). whenSignedIn runs at the sign-in's success, on the main thread, before
     * the offline sync that it starts has its answers.
     */
    fun signInIm(me: StubClient, whenSignedIn: () -> Unit = {}) {
        IMLifecycle().onCreate(RuntimeEnvironment.getApplication())
        IMLifecycle().onAccountLogin(me.userId)
        var connected = false
        var error = ""
        IMManager.getInstance().loginBy(UserInfoUtils.getInstance().tokenId, { whenSignedIn(); connected = true }, { c, m -> error = "$c $m" }, "test")
        await(20) { connected || error.isNotEmpty() }
        assertTrue(error, connected)
    }

    /**
     * Signs a user in (signIn) with both sockets (connectLs, signInIm), made friends on the server first with the friends
     * given; a privileged user (BeanUserRole: read marks on group messages, recall and edit) has the app's user info
     * refreshed with it before the sockets.
     */
    fun signInWithBothSockets(server: StubServer, phone: String, name: String, vararg friends: StubClient, privileged: Boolean = false): StubClient {
        val me = signIn(server, phone, name)
        friends.forEach { server.state.makeFriends(me.userId, it.userId) }
        if (privileged) {
            server.state.users[me.userId]!!.privileged = true
            var refreshed: Boolean? = null
            UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
            await { refreshed != null }
        }
        connectLs()
        signInIm(me)
        return me
    }

    /**
     * The app fetches its groups (IMGroupManager.updateSessionGroupList) and waits until it holds this one; a fetch still
     * out from before the group was made can answer last and replace the list, so the app is asked again every 2 s.
     */
    fun loadGroup(groupId: Long) {
        var asked = 0L
        await(20) {
            IMGroupManager.getInstance().getGroupInfoById(groupId) != null ||
                false.also { if (System.currentTimeMillis() - asked > 2000) { asked = System.currentTimeMillis(); IMGroupManager.getInstance().updateSessionGroupList() } }
        }
    }

    /** The app's IM socket fails as on a lost network (its connection is cut); the app reconnects by itself. */
    fun cutImSocket() {
        val manager = IMWebSocket::class.java.getDeclaredField("mWebSocket").apply { isAccessible = true }.get(IMWebSocket.getInstance())
        (WebSocketManager::class.java.getDeclaredField("mWebSocket").apply { isAccessible = true }.get(manager) as okhttp3.WebSocket).cancel()
    }

    /** The signed-in user's group of these members, made by the app's call (GroupSocketApi.createGroup) and loaded by the app. */
    fun createGroup(members: List<StubClient>, name: String): Long =
        reply(GroupSocketApi.createGroup(members.map { it.userId }, name)).data!!.groupId.also { loadGroup(it) }

    /** The chat with this user or group opened as the app opens it (ChatActivity.go from another screen), shown. */
    fun openChat(chatId: Long, type: IMConversationType): ActivityController<ChatActivity> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatActivity.go(from, chatId, type)
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
    }

    /** Signs a user in with both sockets (SX wallet calls go over IM, op 120) and opens a real-named SX wallet as the app does. */
    fun signInWithSxWallet(server: StubServer, phone: String, name: String, realName: String, idCard: String): StubClient {
        val me = signInWithBothSockets(server, phone, name)
        var opened: Pair<Boolean, String>? = null
        WalletClient.getInstance().createWallet(RuntimeEnvironment.getApplication(), realName, idCard) { ok, msg -> opened = ok to msg }
        await(20) { opened != null }
        assertTrue(opened!!.second, opened!!.first)
        return me
    }

    /** An ID card number: the 17 digits given and their check character. */
    fun idCard(digits: String): String {
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        return digits + "10X98765432"[(0 until 17).sumOf { (digits[it] - '0') * weights[it] } % 11]
    }

    /** The data of the next message the server pushed to this client with this content type (others are skipped). */
    fun pushed(c: StubClient, contentType: Int): JsonObject {
        var got: JsonObject? = null
        await(20) { got = c.received.poll(); got?.getAsJsonObject("data")?.get("contentType")?.asInt == contentType }
        return got!!.getAsJsonObject("data")
    }

    /** The message body (its JSON `msg`) of the next message of this content type pushed to the client. */
    fun pushedMessage(c: StubClient, contentType: Int): JsonObject =
        JsonParser.parseString(pushed(c, contentType).get("msg").asString).asJsonObject

    /** The answer of one socket call: success with its data, or failure with its code and message. */
    class Reply<T>(val ok: Boolean, val data: T?, val code: Int, val msg: String)

    /** Waits for the answer of a socket call (made with isMain, so its callbacks run on the main looper). */
    fun <T> reply(back: SocketDataBack<T>): Reply<T> {
        var r: Reply<T>? = null
        back.setOnSuss { d, m -> r = Reply(true, d, 200, m) }.setOnFail { c, m, _ -> r = Reply(false, null, c, m) }
        await { r != null }
        return r!!
    }

    /**
     * Taps a view whose listener is debounced (setOnDebouncedClickListener): such taps count only a second after
     * the last one, by uptime, kept in one static field. Robolectric's uptime starts near zero in every test while
     * that field outlives the test, so the field is cleared and the clock moved on a second first.
     */
    fun tap(view: View) {
        Class.forName("com.jallalia.lib.extend.ActionDebouncer").getDeclaredField("lastActionTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * A finger on the screen: a tap (or a long press) at the centre of the part of the view that shows, sent to its
     * window as a phone sends it, so a view of 0 px, off the screen or under another that takes the touch misses it.
     * Debounced listeners count it as tap does.
     */
    fun touch(view: View, longPress: Boolean = false) {
        Class.forName("com.jallalia.lib.extend.ActionDebouncer").getDeclaredField("lastActionTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        // DebouncingUtils keeps its times by SystemClock, which starts again in each test while an earlier test's stay
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // the album picker's DoubleUtils takes a tap within 800 ms (by the wall clock) of the last as a double tap
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(1100))
        val shown = Rect()
        assertTrue("$view is not on the screen", view.isShown && view.getGlobalVisibleRect(shown) && !shown.isEmpty)
        val down = SystemClock.uptimeMillis()
        fun send(action: Int) = view.rootView.dispatchTouchEvent(
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, shown.exactCenterX(), shown.exactCenterY(), 0))
        send(MotionEvent.ACTION_DOWN)
        looper.idleFor(Duration.ofMillis(if (longPress) ViewConfiguration.getLongPressTimeout() + 200L else 50L))
        send(MotionEvent.ACTION_UP)
        looper.idle()
    }

    /**
     * The album picker that a screen started with `pick`, listing `photos` as a phone's album lists them: MediaStore
     * content (path) over their files (realPath). Returns the picker and its grid of photos.
     */
    fun albumPicker(pick: Intent, photos: List<File>): Pair<ActivityController<PictureSelectorWeChatStyleActivity>, RecyclerView> {
        val album = Robolectric.buildActivity(PictureSelectorWeChatStyleActivity::class.java, pick).setup()
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val media = photos.mapIndexed { i, f ->
            val uri = Uri.parse("content://media/external/images/media/${i + 1}")
            resolver.registerInputStreamSupplier(uri) { f.inputStream() }
            LocalMedia().apply { id = i + 1L; path = uri.toString(); realPath = f.path; fileName = f.name; mimeType = "image/png"; width = 1; height = 1; size = f.length() }
        }
        val grid = album.get().requireViewById<RecyclerView>(com.luck.picture.lib.R.id.picture_recycler)
        (grid.adapter as PictureImageGridAdapter).bindData(media)
        shadowOf(Looper.getMainLooper()).idle()
        return album to grid
    }

    /**
     * ARouter opens screens from the Application it was first given (its init runs once per class loader), while
     * Robolectric makes a new Application for every test; as on a phone, where there is one, the router is given
     * this test's.
     */
    fun routeFromThisApp() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /**
     * Robolectric drops what is queued on the main looper when a test ends. EventBus's main-thread poster, whose
     * message went with it, would wait for that message for good (handlerActive stays set) and deliver no MAIN event
     * again in this JVM (the IM sign-in's EventLogin among them); it is sent a new one.
     */
    private fun wakeEventBus() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }
            .get(EventBus.getDefault()) as Handler
        if (poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.getBoolean(poster)) {
            poster.sendMessage(poster.obtainMessage())
        }
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on other threads); its clock moves on with the
     * wait, so delayed tasks (the splash's 500 ms) run too.
     */
    fun await(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** The shown views with this id under root (rows of a list repeat their ids). */
    fun views(root: View, id: Int): List<View> =
        if (root.id == id && root.isShown) listOf(root)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) }
        else emptyList()

    /** The forward picker that `picker` opens: the contact `name` touched, then Send in its dialog (scrolled to it). */
    fun forwardTo(picker: Intent, name: String) {
        val send = Robolectric.buildActivity(SelectSendActivity::class.java, picker).setup().visible().get()
        var row: View? = null
        await { row = views(send.window.decorView, R.id.ktv_name).firstOrNull { (it as QDQQFaceView).text.toString() == name }; row != null }
        touch(row!!)
        await { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_send) != null } == true }
        val sendButton = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_send)
        val scroll = generateSequence(sendButton) { it.parent as? View }.filterIsInstance<ScrollView>().first()
        // the preview's picture loads later and pushes Send down: the dialog is scrolled to its end again at each layout.
        // It is scrolled at once: Robolectric draws no frames, so a smooth scroll (fullScroll's, 250 ms after the last)
        // never moves it and leaves Send below the screen, while by the clock it runs for 250 ms, in which the
        // dialog takes a touch as the start of a drag and Send gets no click; on a phone it ends before a finger lands.
        scroll.isSmoothScrollingEnabled = false
        scroll.viewTreeObserver.addOnGlobalLayoutListener { scroll.fullScroll(View.FOCUS_DOWN) }
        scroll.fullScroll(View.FOCUS_DOWN)
        touch(sendButton)
    }
}
