/*
 * Keeps the signed-in user's profile and login-related preferences behind one shared instance. The
 * profile is held in memory in mUserInfo and persisted as gzip-compressed Gson JSON in the sp_user
 * store. getUserInfo loads it lazily from storage on first read. Most mutators fetch the profile,
 * change one field and pass it to saveInfo, which updates memory and storage and then publishes it
 * to LiveData on the main thread. The token, privacy setting and cached profile live in sp_user,
 * which outLogin clears. Login-screen values such as last phone, region and avatar live in a
 * separate "login" store that outLogin leaves intact.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.BeanUserRole
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class UserInfoUtils {

    companion object {

        /**
         * getInstance and instance return the same object; Kotlin's default synchronized lazy
         * creates it once, even if several threads reach it first.
         */
        @JvmStatic
        fun getInstance() = instance
        @get:JvmName("instance")
        val instance: UserInfoUtils by lazy { UserInfoUtils() }
        val VIP_TYPE_DEFAULT = 0
        val VIP_TYPE_YELLO = 1
        val VIP_TYPE_RED = 2
    }

    /**
     * Store name for the token, privacy setting and cached profile, and the key under which the
     * compressed profile JSON is saved; outLogin clears this whole store.
     */
    private val SP_USER = "sp_user"
    private val CACHE_USER = "user"

    //用户信息
    private var mUserInfo: BeanUserInfo? = null

    // Property forms of the getters below, as callers read them.
    @get:JvmName("userInfo") val userInfo: BeanUserInfo? get() = getUserInfo()
    /**
     * Never null in practice, because getUserId falls back to 0L when no profile can be loaded.
     */
    @get:JvmName("userId") val userId: Long? get() = getUserId()
    @get:JvmName("tokenId") val tokenId: String get() = getTokenId()
    @get:JvmName("userPhone") val userPhone: String? get() = getUserPhone()
    @get:JvmName("lastPhone") val lastPhone: String get() = getLastPhone()
    @get:JvmName("secondPhone") val secondPhone: String get() = getSecondPhone()
    /**
     * Reads "86" when no region has ever been saved through saveOther.
     */
    @get:JvmName("regionId") val regionId: String get() = getRegionId()
    @get:JvmName("privacyPermission") val privacyPermission: String get() = getPrivacyPermission()
    @get:JvmName("haveLogin") val haveLogin: Boolean get() = getHaveLogin()
    /**
     * Held only in the userIP field, so it starts as an empty string and is not kept across
     * process restarts.
     */
    @get:JvmName("nowUserIp") @set:JvmName("nowUserIp")
    var nowUserIp: String
        get() = getNowUserIp()
        set(value) = setNowUserIp(value)
    /**
     * The key embeds mUserInfo?.id read straight from the field, so it is per user; if the profile
     * has not yet been loaded into memory, the template yields the text "null" and reads a
     * different key.
     */
    @get:JvmName("firstLoginTip") @set:JvmName("firstLoginTip")
    var firstLoginTip: Boolean
        get() = getFirstLoginTip()
        set(value) = setFirstLoginTip(value)
    /**
     * The getter gets a custom JVM name because a Boolean property named isLogin would otherwise
     * compile to isLogin(), clashing with the method of the same name; the same applies to the
     * other *Value getters below.
     */
    @get:JvmName("isLoginValue") val isLogin: Boolean get() = isLogin()
    @get:JvmName("isLoginWithValue") val isLoginWith: Boolean get() = isLoginWith()
    @get:JvmName("isVipValue") val isVip: Boolean get() = isVip()
    @get:JvmName("isPrivilegeValue") val isPrivilege: Boolean get() = isPrivilege()
    @get:JvmName("isLiangValue") val isLiang: Boolean get() = isLiang()
    @get:JvmName("isGenderManValue") val isGenderMan: Boolean get() = isGenderMan()
    @get:JvmName("isUserEditClickValue") val isUserEditClick: Boolean get() = isUserEditClick()
    @get:JvmName("isOtherInfoPerfectValue") val isOtherInfoPerfect: Boolean get() = isOtherInfoPerfect()
    @get:JvmName("isReadAuthValue") val isReadAuth: Boolean get() = isReadAuth()
    @get:JvmName("isMsgHiddenValue") val isMsgHidden: Boolean get() = isMsgHidden()

    /**
     * The face check info the wallet got for this user; kept in memory for the session.
     */
    private var faceInfo: BeanAuthFaceInfo? = null

    fun setFaceInfo(info: BeanAuthFaceInfo?) {
        faceInfo = info
    }

    private var userIP: String = ""

    fun setNowUserIp(ip: String) {
        userIP = ip
    }

    fun getNowUserIp(): String {
        return userIP
    }

    //登陆后的监听
    private val userLiveData: MutableLiveData<BeanUserInfo?> = MutableLiveData(null)

    //特权后的监听
    private val isPrivilegeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    //实名后的监听
    private var authStatus: Boolean? = null

    /**
     * Both parts must hold: a non-empty token, and a profile that is either in memory or can be
     * loaded from sp_user. A token saved without any saveInfo call still reads as logged out.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getTokenId()) && getUserInfo() != null
    }

    fun isVip(): Boolean {
        return true
    }

    /**
     * 刷新用户最新信息
     */
    fun refreshHttpUserInfo(back: ((Boolean) -> Unit)? = null) {
        // If the base address is empty or not http(s), no request is made. The refresh of server
        // info is only triggered when a server id exists, and the callback receives false
        // synchronously.
        val addr = HttpCons.getHttpAddr()
        if (addr.isEmpty() || !addr.startsWith("http")) {
            val serverId = SassCons.getServerId()
            Mloger.d("获取官网地址异常 服务器ID:[${serverId}] 地址：[${addr}]")
            if (!serverId.isNullOrEmpty()) {
                HttpCons.getProServerInfo {}
            }
            back?.invoke(false)
            return
        }
        // The error branch reports false. On success the fresh profile goes through saveInfo, so
        // memory, storage and observers are updated before the callback receives true.
        AddrApi.getInstance().userInfo().subscribeRes({ i, s, _ ->
            back?.invoke(false)
        }, {
            Mloger.d("refreshHttpUserInfo vip: ${it.vip} vipExpireTime: ${it.vipExpireTime}")
            saveInfo(it)
            back?.invoke(true)
        })
    }

    /**
     * 刷新用户特权身份
     */
    fun updateUserRole(role: BeanUserRole) {
        // With no profile, user is null and saveInfo returns at once, so nothing is stored.
        val user = getUserInfo()
        user?.role = role
        saveInfo(user)
    }

    /**
     * 刷新userLiveData
     */
    fun updateUserLiveData(user: BeanUserInfo) {
        // Posts to the main handler because LiveData.setValue must run on the main thread; callers
        // on any thread are therefore fine. The privilege value is set only when it changes, since
        // setValue would notify observers even for an equal value.
        Mloger.d("UserCache：updateUserLiveData -> $user")
        ThreadUtils.getMainHandler().post {
            userLiveData.value = user
            if (isPrivilegeLiveData.value != user.role.isPrivilege) {
                isPrivilegeLiveData.value = user.role.isPrivilege
            }
        }
    }

    /**
     * 监听userLiveData
     */
    fun userObserve(owner: LifecycleOwner, block: (BeanUserInfo?) -> Unit) {
        // Lifecycle-aware: the observer gets the latest value once the owner becomes active,
        // including the initial null, and is removed when the owner is destroyed.
        userLiveData.observe(owner) {
            block(it)
        }
    }

    /**
     * 监听isPrivilegeLiveData
     */
    fun privilegeObserve(owner: LifecycleOwner, block: (Boolean?) -> Unit) {
        isPrivilegeLiveData.observe(owner) {
            block(it)
        }
    }

    /**
     * 判断用户是否有特权
     */
    fun isPrivilege(): Boolean {
        // Evaluates to false when there is no profile or the role is missing.
        return getUserInfo()?.role?.isPrivilege ?: false
    }

    /**
     * 保存TokenId
     */
    fun saveTokenId(tokenId: String) {
        SPUtils.put(SP_USER, "tokenId", tokenId)
    }

    /**
     * Without a stored profile this does nothing. saveKnowledage and saveVipvExperience below
     * follow the same pattern.
     */
    fun setBubble(bubbleId: Int) {
        val user = getUserInfo()
        if (user != null) {
            user.bubbleId = bubbleId
            saveInfo(user)
        }
    }

    /**
     * tokenId
     * */
    fun getTokenId(): String {
        // An empty string means no token. isLogin treats that as logged out.
        return SPUtils.get(SP_USER, "tokenId", "")
    }


    /**
     * 保存用户的隐私设置
     */
    fun savePrivacyPermission(p: String) {
        SPUtils.put(SP_USER, "USER_PRIVACY_PERMISSION", p)
    }

    /**
     * 返回用户隐私设置
     */
    fun getPrivacyPermission(): String {
        return SPUtils.get(SP_USER, "USER_PRIVACY_PERMISSION", "")
    }

    //判断是否登录
    fun isLoginWith(): Boolean {
        // When logged out, this always returns false at once. For the channel or debug builds that
        // are checked, the login screen opens only later, inside the getVersionStatus callback;
        // otherwise it opens immediately. When logged in, it returns true with no side effect.
        if (!isLogin()) {
            val needCheckVersion = AppUtils.isYybChannel() || AppUtils.isAppDebug()
            Mloger.d("isLoginWith [needCheckVersion]${needCheckVersion}")
            if (needCheckVersion) {
                SassConfigHelper.getVersionStatus {
                    AroUtils.goLoginActivity()
                }
            } else {
                AroUtils.goLoginActivity()
            }
            return false
        }
        return true
    }


    //判断信息是否完整
    fun isInfoPerfectWith(): Boolean {
        // Login is checked before the nickname, so a logged-out user is sent to login rather than
        // to the profile-completion route.
        if (!isLogin()) {
            AroUtils.goLoginActivity()
            return false
        }
        if (!isInfoPerfect()) {
            AroUtils.goActivity("/login/register_info")
            return false
        }
        return true
    }

    //判断是否实名
    fun isRealAuthDialog(): Boolean {
        if (isReadAuth()) {
            return true
        }
        // The dialog opens on the current top activity and the method returns false without
        // waiting for the user's choice.
        ConfirmCancelDialog()
            .setTitle(StringUtils.getString(com.jallalia.lib.R.string.base_please_real_name_first))
            .setContent(StringUtils.getString(com.jallalia.lib.R.string.base_no_real_name_cannot_use_function))
            .setConfirm(StringUtils.getString(com.jallalia.lib.R.string.base_go_real_name))
            .setConfirmListener {
                AroUtils.goRealAuthActivity()
            }
            .setLayoutToBottom(true)
            .show(ActivityUtils.getTopActivity())
        return false
    }

    //昵称是否已填写
    fun isInfoPerfect(): Boolean = !TextUtils.isEmpty(mUserInfo?.nickname)

    fun isOtherInfoPerfect(): Boolean =
        !TextUtils.isEmpty(mUserInfo?.birthday) && !TextUtils.isEmpty(getGender())

    fun isUserEditClick(): Boolean =
        SPUtils.get("user_perfect_${mUserInfo?.id}", false)

    fun setUserEditClick() {
        SPUtils.put("user_perfect_${mUserInfo?.id}", true)
    }

    /**
     * Clears the sp_user and password-flag stores, the SaaS config and the in-memory state before
     * notifying AppLifeCycleManager, so listeners already see isLogin() as false. The "login"
     * store is kept, so the last phone, region, avatar and haveLogin survive.
     */
    fun outLogin() {
        SPUtils.clear(SP_USER)
        SPUtils.clear("sp_already_set_password")
        SassConfigHelper.deleteCurrentSaasConfig()
        mUserInfo = null
        authStatus = null
        AppLifeCycleManager.onAccountOutLogin()
    }

    /**
     * A null profile is ignored. The passed object itself becomes the in-memory copy, so later
     * getUserInfo callers share that instance. It is serialised, compressed and stored before
     * observers are notified.
     */
    fun saveInfo(it: BeanUserInfo?) {
        it ?: return
        mUserInfo = it
        SPUtils.put(
            SP_USER,
            CACHE_USER,
            GzipUtil.compress(Gson().toJson(mUserInfo))
        )
        //非会员时清除指纹设置
        Mloger.d("FingerPrint isVip: ${isVip()} vip: ${it.vip} ")
        if (!isVip()) {
            AroProviderUtils.getInstance().screenPwd?.clearFingerprintAndAutoLogout()
        }
        updateUserLiveData(it)
    }

    // 返回用户信息类
    fun getUserInfo(): BeanUserInfo? {
        // Memory comes first. Otherwise the stored string is decompressed and parsed. A null
        // result or any exception leaves mUserInfo null, so the load is retried on the next call.
        if (mUserInfo != null) {
            return mUserInfo
        }
        try {
            val string = GzipUtil.uncompress(SPUtils.get(SP_USER, CACHE_USER, ""))
            if (string != null) {
                mUserInfo = Gson().fromJson(string, BeanUserInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mUserInfo
    }

    fun saveKnowledage(boolean: Boolean) {
        val user = getUserInfo()
        if (user != null) {
            user.knowledge = boolean
            saveInfo(user)
        }
    }

    fun saveVipvExperience(experience: String) {
        val user = getUserInfo()
        if (user != null) {
            user.vipExperience = experience
            saveInfo(user)
        }
    }

    /**
     * A profile counts only when numberType is truthy. A "-1" expiry is permanent; otherwise it is
     * valid only when compareDateString returns 1 for the expiry against the current server time,
     * formatted with millis2String.
     */
    fun isLiang(): Boolean {
        val info = getUserInfo()
        // true就是靓号
        if (info != null && toBoolean(info.numberType)) {
            // 判断是否永久
            if (isLiangForEver()) {
                return true
            }
            // 判断是否过期
            val b = TimeUtils.compareDateString(
                info.numberExpireTime,
                TimeUtils.millis2String(TimeUtils.getServerMillis())
            ) == 1
            return b
        }
        return false
    }

    // 是否永久靓号
    fun isLiangForEver(): Boolean {
        var info = getUserInfo()
        // true就是靓号  -1表示永久靓号
        return info?.numberExpireTime == "-1"
    }

    //用户性别 保密 返回空
    fun getGender(): String {
        // Gender 0 maps to the male string and 1 to the female string. Any other value, such as 2,
        // or a missing profile returns an empty string.
        val gender = if (getUserInfo()?.gender == 0) {
            Utils.getContext().getString(com.jallalia.lib.R.string.base_male)
        } else {
            val storedGender = getUserInfo()?.gender
            if (storedGender != null && storedGender == 1) {
                Utils.getContext().getString(com.jallalia.lib.R.string.base_female)
            } else {
                ""
            }
        }
        return gender
    }

    fun isGenderMan(): Boolean {
        var gender = getUserInfo()?.gender
        return gender != null && gender == 0
    }

    /**
     * An explicit argument maps true to 0 and false to 1. Otherwise the stored gender is used, and
     * 2 is returned when there is no profile or gender, e.g. getGenderInt() before login returns
     * 2.
     */
    fun getGenderInt(gender: Boolean? = null): Int {
        if (gender != null) {
            return if (gender) 0 else 1
        }
        var storedGender = getUserInfo()?.gender
        if (storedGender != null) {
            return storedGender
        }
        return 2
    }

    /**
     * The return type is nullable, but the result never is. With no profile it is 0L, so
     * getUserIdMD5 then hashes the text "0".
     */
    fun getUserId(): Long? {
        var id = getUserInfo()?.id
        if (id != null) {
            return id
        }
        return 0L
    }

    fun getUserPhone(): String? {
        return getUserInfo()?.cellphone
    }

    fun getUserIdMD5(): String {
        return EncryptUtils.encryptMD5ToString(getUserId().toString())
    }

    fun setPwd() {
        val user = getUserInfo()
        user?.pwd = true
        saveInfo(user)
    }

    /**
     * Evaluates to false when either the profile or its userAuthInfo is missing.
     */
    fun isReadAuth(): Boolean {
        return getUserInfo()?.userAuthInfo?.t2Auth ?: false
    }

    fun isMsgHidden(): Boolean {
        if (getUserInfo() == null) {
            return false
        } else {
            return toBoolean(getUserInfo()?.msg_hidden)
        }
    }

    /**
     * bindWc is stored as an Int through toInt. Without a profile, every assignment is skipped and
     * saveInfo does nothing.
     */
    fun bindWX(head: String, name: String) {
        val user = getUserInfo()
        user?.bindWc = true.toInt()
        user?.wcHead = head
        user?.wcNickname = name
        saveInfo(user)
    }

    //封号状态
    fun prohibition(status: Int) {
        val user = getUserInfo()
        user?.status = status
        saveInfo(user)
    }

    //更新登录用户手机号、快捷登录区号
    fun updatePhone(phone: String, regionId: String) {
        val user = getUserInfo()
        user?.cellphone = phone
        user?.regionId = regionId
        saveInfo(user)
    }

    //个性签名
    fun updateStatusMessage(statusMessage: String) {
        val user = getUserInfo()
        user?.statusMessage = statusMessage
        saveInfo(user)
    }

       //保存手机号、国家名和区号
    fun saveOther(phone: String? = null, countryName: String? = null, regionId: String? = null) {
        phone?.let {
            SPUtils.put("login", "phone", it)
        }
        countryName?.let {
            SPUtils.put("login", "country_name", it)
        }
        regionId?.let {
            SPUtils.put("login", "country_phone_id", it)
        }
    }

    //最新头像
    fun saveAvatar(avatar: String? = null) {
        avatar?.let {
            SPUtils.put("login", "login_avatar", it)
        }
    }

    //是否登录过
    fun saveHaveLogin(){
        // Kept in the "login" store, so it survives outLogin.
        SPUtils.put("login", "haveLogin",true)
    }

    fun getHaveLogin(): Boolean{
        return SPUtils.get("login", "haveLogin",false)
    }

    //保存冻结/注销手机号
    fun saveFrozenPhone(phone: String? = null){
        phone?.let {
            SPUtils.put("login", "frozen_phone", it)
        }
    }
    //获取冻结/注销手机号
    fun getFrozenPhone():String {
        return SPUtils.get("login", "frozen_phone","")
    }

    fun getRegionId(): String {
        return SPUtils.get("login", "country_phone_id", "86")
    }

    fun getLastPhone(): String {
        return SPUtils.get("login", "phone", "")
    }

    fun getSecondPhone(): String {
        return SPUtils.get("login", "second_phone", "")
    }

    fun getLastAvatar(): String {
        return SPUtils.get("login", "login_avatar", "")
    }

    /**
     * The default is the localized country string followed by a trailing space.
     */
    fun getCountryName(): String {
        return SPUtils.get(
            "login",
            "country_name",
            StringUtils.getString(com.jallalia.lib.R.string.base_china) + " "
        )
    }

    fun getFirstLoginTip(): Boolean {
        return SPUtils.get("login", "login_first${mUserInfo?.id}", true)
    }

    fun setFirstLoginTip(isfirst: Boolean) {
        SPUtils.put("login", "login_first${mUserInfo?.id}", isfirst)
    }

    /**
     * 开启青少年模式
     */
    fun isOpenTeenager() {
        // Despite the name, this writes true under a per-user key (built from mUserInfo?.id) in
        // the sp_teenager store and returns nothing.
        SPUtils.put("sp_teenager", "sp_teenager${mUserInfo?.id}", true)
    }
}
