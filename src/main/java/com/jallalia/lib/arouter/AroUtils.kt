/*
 * Gathers the app's screen navigation into one object built on ARouter: most go* methods build a
 * Postcard for a route path, attach extras and start it. Postcards come from get, which sets a
 * slide-in-right/slide-out-right transition, or from getDialog and getDialogH, which instead
 * attach custom-animation options built from the current top activity. Some callers replace the
 * transition (fade or none) before navigating. navigation() without an Activity starts from
 * ARouter's own context, and navigation(activity, code) starts the route for a result. The
 * remaining helpers return raw navigation results, fragments or providers looked up by type.
 */
package com.jallalia.lib.arouter

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.jallalia.lib.R
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.with
import com.jallalia.lib.extend.withData
import com.jallalia.lib.extend.withId
import com.jallalia.lib.extend.withStatus
import com.jallalia.lib.extend.withTime
import com.jallalia.lib.extend.withType
import com.jallalia.lib.extend.withUrl
import com.jallalia.lib.extend.withValue
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.utlis.Utils

object AroUtils {

    /**
     * Navigates the route with get's default slide transition and no extras.
     */
    fun goActivity(url: String) {
        goActivity(get(url))
    }


    /**
     * Starts the route for a result; the calling activity receives code back in onActivityResult.
     */
    fun goActivityForResult(activity: Activity, code: Int, url: String) {
        get(url).navigation(activity, code)
    }

    /**
     * Every argument may be null; phone is passed through withValue, the setter other methods use
     * for titles, ids and counts.
     */
    @JvmStatic
    fun goLoginActivity(url: String? = null, type: Int? = null, status: Int? = null,phone: String? = null) {
        get("/login/main").withUrl(url).withType(type).withStatus(status).withValue(phone).navigation()
    }

    fun goProtocolWebActivity(title: String, type: String) {
        get("/login/protocol").withValue(title).withType(type).navigation()
    }

    @JvmStatic
    fun goCodeReasonActivity() {
        get("/login/code_erro").navigation()
    }

    @JvmStatic
    fun goLoginActivityByWeb(url: String, type: Int? = 1) {
        get("/im/web_login").withUrl(url).withType(type).navigation()
    }


    fun goRealAuthActivity() {
        get("/user/real_auth").navigation()
    }

    /**
     * isChangeTitle goes through withType and isDestroy through withStatus, so the receiving
     * screen must read them from the extras those setters fill, not under their own names.
     */
    @JvmStatic
    fun goWebActivity(url: String, title: String = "", isChangeTitle: Boolean = true, isDestroy: Boolean = false) {
        get("/im/web").withValue(title).withType(isChangeTitle).withUrl(url).withStatus(isDestroy).navigation()
    }

    @JvmStatic
    fun goWebDefActivity(url: String, title: String) {
        get("/login/web_def").withUrl(url).withValue(title).navigation()
    }

    @JvmStatic
    fun goScanResultActivity(value: String, activity: Activity? = null) {
        // The fade pair replaces the slide transition set by get, because the postcard keeps only
        // the last transition pair set on it.
        val postcard = get("/im/scan_result").withValue(value)
            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // With an activity the screen starts from it; otherwise ARouter starts it from its own
        // context.
        if (activity != null) {
            postcard.navigation(activity)
        } else {
            postcard.navigation()
        }

    }

    @JvmStatic
    fun goCountryListActivity(activity: Activity) {
        // Starts for a result with request code 1234, which the caller must match in
        // onActivityResult; getDialog needs a top activity to exist.
        getDialog("/setting/country_list").navigation(activity, 1234)
    }

    @JvmStatic
    fun goGreetAddActivity(activity: Activity) {
        // Starts for a result with request code 273, which the caller must match in
        // onActivityResult.
        getDialog("/im/greet_add").navigation(
            activity, 273
        )
    }

    @JvmStatic
    fun goWalletTransferActivity(url: String) {
        get("/wallet/transfer").withUrl(url).navigation()
    }


    @JvmStatic
    fun goVipRank() {
        // Same as calling navigation() on the postcard directly.
        goActivity(get("/wp/vip_rank"))

    }

    @JvmStatic
    fun goVipInvite() {
        get("/wp/vip_invite").navigation()
    }


    /**
     * Enter animation 0 with fade_out replaces the slide; activity and callback may both be null,
     * in which case ARouter uses its own context and reports nothing back.
     */
    @JvmStatic
    fun goMainActivity(
        page: Int = 0,
        activity: Activity? = null,
        identity: Long? = null,
        type: Int? = null,
        callback: NavigationCallback? = null
    ) {
        get("/app/main").withType(type).withId(identity).withValue(page)
            .withTransition(
                0, android.R.anim.fade_out
            ).navigation(activity, callback)
    }

    @JvmStatic
    fun goScreenPwdActivity(
        activity: Activity? = null,
        type: Int,
        enableFingerprint: Boolean = false,
        autoLogoutCount: Int = 0,
        callback: NavigationCallback? = null
    ) {
        // FLAG_ACTIVITY_NEW_TASK is needed when activity is null, because starting an activity
        // from a non-activity context requires it; the three values use explicit keys instead of
        // the shared with* setters.
        val navigation = get("/setting/settingscreen_setting")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withInt(
                "extraType",  type
            ).withBoolean(
                "extraStatus", enableFingerprint
            ).withInt("extraValue", autoLogoutCount)
        // Passing 0, 0 clears the slide transition from get, so the screen appears without
        // animation.
        navigation.withTransition(0, 0)
        navigation.navigation(activity, callback)
    }

    @JvmStatic
    fun goProblemDetailActivity(value: String, data: String) {
        get("/user/problem_detail").withValue(value).withData(data).navigation()
    }

    @JvmStatic
    fun goProblemActivity(id: Long, value: String) {
        get("/user/problem").withId(id).withValue(value).navigation()
    }

    @JvmStatic
    fun goNewsTools(title: String, type: Int) {
        // type picks the news route, and each route gets title as data: for example 3 opens
        // /news/yunshi and 8 opens /news/hot_beauty, while 0, 1 or anything above 8 has no route
        // and only shows a long toast asking to update.
        when (type) {
            3 -> goActivity(
                get("/news/yunshi").withData(
                    title
                )
            )

            4 -> goActivity(
                get("/news/stock").withData(
                    title
                )
            )

            5 -> goActivity(
                get("/news/fashion_news").withData(
                    title
                )
            )

            2 -> goActivity(
                get("/news/normal_news").withData(
                    title
                )
            )

            6 -> goActivity(
                get("/news/mytrans").withData(
                    title
                )
            )

            7 -> goActivity(
                get("/news/taobao_list").withData(
                    title
                )
            )

            8 -> goActivity(
                get("/news/hot_beauty").withData(
                    title
                )
            )

            else -> ToastUtil.showLong(Utils.getContext().getString(R.string.base_plz_update_latest_version))
        }
    }

    fun goChatActivity(id: Long, type: Any) {
        val postcard = get("/im/chat")
            .withId(id).withType(type)
        goActivity(postcard)
    }

    fun goKFChatActivity() {

        goActivity(get("/im/kf_chat"))
    }

    fun goContactActivity(
        type: Int,
        contactId: Long,
        friendName: String?,
        avatar: String?,
        way: String? = null,
        requestType: String,
        isApplyExpire:Boolean ?=null,
        searchBy: String? = null,
        whoShare: String? = null
    ) {
        // Slides in from the bottom via getDialog; friendName, avatar and way fill the shared
        // value, url and status slots, and the rest go under named string keys.
        val postcard =
            getDialog("/im/new_contact_info").withType(type).withId(contactId)
                .withValue(friendName).withUrl(avatar).withStatus(way).withString("requestType", requestType)
                .withString("searchBy", searchBy).withString("whoShare", whoShare)
        // The flag is added only when given, so the receiver can tell an absent value from false.
        if (isApplyExpire!=null){
            postcard.withBoolean("isApplyExpire",isApplyExpire)
        }
        postcard.navigation()
    }

    fun goSearchContacts() {
        val postcard = get("/im/search_contacts").withType("Contacts")
        goActivity(postcard)
    }

    /**
     * Opens the QR scanner; the caller has already asked for the camera permission.
     */
    fun goScanActivity() {
        goActivity(get(AroConstants.ARO_LOGIN_QR_SCAN))
    }

    fun goQrScan() {
        // Navigation happens inside the callback handed to PermissionHelper, not directly after
        // the request.
        PermissionHelper.requestQrCodeCameraPermission {
            val navigation = get("/qrcode/qr_scan")
            goActivity(navigation)
        }
    }

    fun goSelectContactActivity(type: Int? = null) {
        get("/im/select_contacts").withType(type).navigation()
    }


    fun goAddFriendActivity() {
        get("/contacts/add_friends").navigation()
    }

    fun goGroupActivity() {
        get("/contacts/my_group").navigation()
    }

    fun goPrivateConversationActivity(
        isIgnoreKouling: Boolean = false,
        friendId: Long? = null
    ) {
        get("/im/private_cvsn").withId(friendId).withType(isIgnoreKouling)
            .navigation()
    }

    fun goModifyPassword(activity: Activity, pageType: Int, requestCode: Int? = null) {
        val postcard = get("/setting/modify_pwd").withType(pageType)
        // Without a request code, activity is unused and no result comes back; with one, activity
        // receives the result under that code.
        if (requestCode == null) {
            postcard.navigation()
        } else {
            postcard.navigation(activity, requestCode)
        }
    }

    fun goComplaint(userId: Long, momentId: String) {
        get("/im/complaint").withId(userId).withData(momentId).navigation()
    }


    /**
     * Both flags are sent as false, unlike goAccountBannedDetailActivity, which sends status true
     * to its own route.
     */
    @JvmStatic
    fun goAppealActivity(id: Long) {
        get("/setting/appeal").withValue(id).withType(false).withStatus(false).navigation()
    }

    @JvmStatic
    fun goAccountBannedDetailActivity(id: Long) {
        // The detail screen reads the all-banned flag as a Boolean, so it is always sent.
        get("/setting/banned_detail").withValue(id).withStatus(true).navigation()
    }

    fun goMomentAlbumActivity(
        albumId: Long, allPhotoCount: Int, hasPublicAlbum: Boolean, publicAlbumItemNum: Int = 0
    ) {
        val postcard = get("/encrypt_album/moment_album").withId(albumId)
            .withValue(allPhotoCount).withStatus(hasPublicAlbum).withData(publicAlbumItemNum)
        goActivity(postcard)
    }

    @JvmStatic
    fun goAvatarActivity(url: String? = null,type: Int? = null, groupId: Long? = null, ) {
        val navigation = get("/user/user_avatar")
            .withUrl(url).withType(type).withId(groupId)
        goActivity(navigation)
    }

    @JvmStatic
    fun goTaAlbumActivity(userId: Long) {
        // getDialogH slides the screen in from the right while the current top activity holds
        // still.
        getDialogH("/encrypt_album/ta_album").withId(userId).navigation()
    }

    @JvmStatic
    fun goTaSocialActivity(userId: Long, nickname: String) {
        val postcard = get("/circle/ta").withId(userId).withValue(nickname)
        goActivity(postcard)
    }

    /**
     * 圈子
     */

    fun goCircleOfFriend(type: Int) {
        get("/circle/main").withType(type).navigation()
    }

    /**
     * 加密相册
     */
    @JvmStatic
    fun goEncryptedAlbumActivity(albumId: Long) {
        goActivity(get("/encrypt_album/album").withId(albumId))
    }

    @JvmStatic
    fun goImageDestroy(imgUrl: String, serverId: Long, destroy: Int) {
        get("/im/destroy")
            .withUrl(imgUrl)
            .withId(serverId)
            .withType(destroy)
            .navigation()
    }

    @JvmStatic
    fun goMediaActivity(
        imgUrl: String?, videoUrl: String?, duration: Int, isShowMenu: Boolean = true,
        imageFile: Any? = null, isFileMessage: Boolean = true,
        isLongClick: Boolean = true, isTransAnim: Boolean = true
    ) {
        get("/im/media").withUrl(imgUrl).withData(videoUrl)
            .withTime(duration).withStatus(isShowMenu)
            .with("isFileMessage", isFileMessage).with("body", imageFile)
            .with("isLongClick", isLongClick).with("isAnim", isTransAnim)
            .navigation()
    }


    /**
     * 好友圈专用跳转
     */
    fun goMediaActivityFromCircle(
        activity: Activity,
        view: View,
        friendId: Long,
        images: ArrayList<String?> = ArrayList(),
        snapshot: String? = null,
        videoUrl: String? = null,
        duration: Int = 0
    ) {
        // The scene transition shares view under the name picture and needs activity, which
        // navigation(activity) also uses as the start context; withStatus(false) fills the slot
        // goMediaActivity uses for isShowMenu.
        val navigation = get("/im/media")
            .withLong("circle_friend_id", friendId)
            .withStringArrayList("circle_friend_images", images)
            .withUrl(snapshot).withData(videoUrl)
            .withTime(duration)
            .withStatus(false)
            .withOptionsCompat(
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, "picture"
                )
            )
        navigation.navigation(activity)
    }

    /**
     * Only calls navigation() with no context or callback, so the postcard's own transition and
     * extras decide the result.
     */
    @JvmStatic
    private fun goActivity(postcard: Postcard) {
        postcard.navigation()
    }

    @JvmStatic
    fun getDialog(arouter: String): Postcard {
        // topActivity()!! throws a NullPointerException when no activity is on top, so this works
        // only while a screen is showing; the new screen slides in from the bottom while the old
        // one holds still.
        return ARouter.getInstance().build(arouter)
            .withOptionsCompat(
                ActivityOptionsCompat.makeCustomAnimation(
                    AppManager.getInstance().topActivity()!!,
                    R.anim.slide_in_bottom, R.anim.anim_hold
                )
            )
    }

    @JvmStatic
    fun getDialogH(arouter: String): Postcard {
        return ARouter.getInstance().build(arouter)
            .withOptionsCompat(
                ActivityOptionsCompat.makeCustomAnimation(
                    AppManager.getInstance().topActivity()!!,
                    R.anim.slide_in_right, R.anim.anim_hold
                )
            )
    }

    @JvmStatic
    fun get(arouter: String): Postcard {
        // Default for most routes: slide in from the right on enter and out to the right on exit;
        // a later withTransition call on the postcard overrides it.
        return ARouter.getInstance().build(arouter)
            .withTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }


    /**
     * Returns whatever ARouter's navigation yields for the route, such as a Fragment or provider
     * instance, and the result may be null.
     */
    fun getNavigation(arouter: String): Any? {
        return get(arouter).navigation()
    }

    fun getActivity(arouter: String): Activity {
        return ARouter.getInstance().build(arouter)
            .navigation() as Activity
    }


    /**
     * The cast throws if the route resolves to anything other than an androidx Fragment.
     */
    fun getFragment(arouter: String): Fragment {
        return ARouter.getInstance().build(arouter)
            .navigation() as Fragment
    }

    /**
     * 基础服务获取
     */
    fun <T> getProvider(service: Class<T>): T {
        // Looks the service up by its class rather than by a route path.
        return ARouter.getInstance().navigation(service)
    }

    fun goTeenagerSetting(type: TeenagerSettingArgKeys.Type, greenChannel: Boolean = false) {
        // Built directly rather than through get, so no slide transition is set; the type is sent
        // as its Int value under ACTION_TYPE, which typeOf maps back.
        val navigation = ARouter.getInstance().build("/teenager/")
            .withInt(TeenagerSettingArgKeys.ACTION_TYPE, type.value)
        // greenChannel makes ARouter skip its interceptors for this navigation only.
        if (greenChannel) {
            navigation.greenChannel()
        }
        navigation.navigation()
    }

}

/**
 * Opens the login screen, as AroUtils.goLoginActivity() with no arguments does.
 */
fun goLoginActivity() = AroUtils.goLoginActivity()
