/*
 * Asks for Android runtime permissions one at a time through XXPermissions and explains each one
 * to the user. Each public request method picks a permission list and a title and passes them to
 * requestPermission. requestPermission returns true only when every permission is already granted.
 * Otherwise it takes the first denied permission, shows a banner at the top of the screen while
 * the system prompt is open, and moves on to the next permission after each grant, calling
 * onGranted once all are granted. A flag kept per permission through SPUtils marks refusals. Once
 * that flag is set, later calls skip the system prompt and show a bottom dialog instead.
 */
package com.jallalia.lib.utlis

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jallalia.lib.R
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

/**
 * Stateless apart from the SPUtils denial flags. Every entry point reads
 * ActivityUtils.getTopActivity(), so calls must happen while a FragmentActivity is on top.
 */
object PermissionHelper {

    /**
     * Builds the bottom explanation dialog. Without onConfirm, its confirm button opens the
     * permission settings page for the same permissions. Every caller in this file omits
     * onConfirm, so they all get the settings variant.
     */
    private fun showPermissionTipDialog(
        fragmentActivity: FragmentActivity,
        title: String,
        permissions: List<String>,
        onConfirm: (() -> Unit)? = null
    ) {
        // Text layout: the title in gray, a blank line, then one bold black label for each
        // distinct permission.
        val permissionsTips = SpanUtils()
        permissionsTips.append(title).setForegroundColor(ColorUtils.getColor(R.color.gray_6d6f76)).append("\n").append("\n")
        // Permissions without a label map to an empty string and are skipped. For example,
        // [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] adds the storage label only once,
        // because the second lookup finds it already in the text.
        permissions.forEach { permission ->
            when (permission) {
                Permission.CAMERA -> StringUtils.getString(R.string.base_camera_permission)
                Permission.RECORD_AUDIO -> StringUtils.getString(R.string.base_record_permission)
                Permission.READ_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                Permission.WRITE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                Permission.READ_MEDIA_IMAGES -> StringUtils.getString(R.string.base_photo_permission)
                Permission.READ_MEDIA_VIDEO -> StringUtils.getString(R.string.base_photo_permission)
                Permission.MANAGE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                else -> ""
            }.also {
                // 同名的权限说明只追加一次
                if (it.length > 0 && !permissionsTips.get().contains(it)) {
                    permissionsTips.append(it).setForegroundColor(ColorUtils.getColor(R.color.black)).setBold()
                }
            }
        }
        Mloger.d("showPermissionTipDialog----${permissions}---- -- ${permissionsTips.get()} [onConfirm]$onConfirm")

        // ConfirmCancelDialog lets the user dismiss or go to settings, while ConfirmDialog only
        // acknowledges and then runs onConfirm.
        if (onConfirm == null) {
            ConfirmCancelDialog()
                .setTitle(StringUtils.getString(R.string.base_request_permission))
                .setContent(permissionsTips.create())
                .setLayoutToBottom(true)
                .setConfirm(StringUtils.getString(R.string.base_go_kaiqi))
                .setConfirmListener {
                    // Opens the system permission page for the full list given to this dialog, not
                    // only the permissions shown with a label.
                    XXPermissions.startPermissionActivity(fragmentActivity, permissions)
                }
                .show(fragmentActivity.supportFragmentManager)
        } else {
            ConfirmDialog()
                .setTitle(StringUtils.getString(R.string.base_request_permission))
                .setContent(permissionsTips.create())
                .setLayoutToBottom(true)
                .setConfirm(StringUtils.getString(R.string.base_i_know))
                .setConfirmListener(onConfirm)
                .show(fragmentActivity.supportFragmentManager)
        }
    }

    /**
     * 获取权限描述
     */
    private fun getPermissionDescription(permission: String): String {
        // Body text for the top banner. Any permission not listed here, such as READ_PHONE_STATE,
        // gets an empty string, so the banner appears with no text.
        return when (permission) {
            Permission.CAMERA -> StringUtils.getString(R.string.base_permission_camera_description)
            Permission.RECORD_AUDIO -> StringUtils.getString(R.string.base_permission_record_description)
            Permission.READ_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_description)
            Permission.WRITE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_description)
            Permission.READ_MEDIA_IMAGES -> StringUtils.getString(R.string.base_permission_album_description)
            Permission.READ_MEDIA_VIDEO -> StringUtils.getString(R.string.base_permission_album_description)
            Permission.MANAGE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_description)
            else -> ""
        }
    }

    /**
     * 获取权限标题
     */
    private fun getPermissionTitle(permission: String): String {
        // Heading for the top banner, with the same mapping and the same empty fallback as
        // getPermissionDescription.
        return when (permission) {
            Permission.CAMERA -> StringUtils.getString(R.string.base_permission_camera_title)
            Permission.RECORD_AUDIO -> StringUtils.getString(R.string.base_permission_record_title)
            Permission.READ_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_title)
            Permission.WRITE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_title)
            Permission.READ_MEDIA_IMAGES -> StringUtils.getString(R.string.base_permission_album_title)
            Permission.READ_MEDIA_VIDEO -> StringUtils.getString(R.string.base_permission_album_title)
            Permission.MANAGE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_permission_storage_title)
            else -> ""
        }
    }

    /**
     * 显示不会自动消失的顶部权限提示
     */
    private fun showPersistentTopTip(activity: FragmentActivity, permission: String): View {
        // The banner is added to the activity's content FrameLayout, above the page's own views.
        // It stays there until removePersistentTopTip removes it, because nothing here hides it on
        // a timer.
        val decorView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)

        // 创建权限提示view
        val tipView = CardView(activity).apply {
            setBackgroundResource(R.drawable.rect_white_gray_8dp)
            cardElevation = activity.resources.getDimension(R.dimen.dp_4)
        }

        // 设置提示view的位置（顶部居中）
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Full width with 16dp side margins, placed 50dp below the top of the content area.
            gravity = Gravity.TOP
            setMargins(
                activity.resources.getDimensionPixelSize(R.dimen.dp_16),
                activity.resources.getDimensionPixelSize(R.dimen.dp_50), // 距离顶部有一定间距
                activity.resources.getDimensionPixelSize(R.dimen.dp_16),
                0
            )
        }

        // The CardView is passed as parent only to resolve layout params. attachToRoot is false,
        // so the view is added explicitly below.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_top_tips, tipView, false)
        val tv_title = rootView.findViewById<TextView>(R.id.tv_title)
        val tv_content = rootView.findViewById<TextView>(R.id.tv_content)
        tv_title.text = getPermissionTitle(permission)
        tv_content.text = getPermissionDescription(permission)
        tipView.addView(rootView)
        decorView.addView(tipView, layoutParams)

        Mloger.d("显示顶部权限提示: $permission")
        // The caller keeps this reference, because removal needs the exact view instance.
        return tipView
    }

    /**
     * 移除顶部权限提示
     */
    private fun removePersistentTopTip(activity: Activity, tipView: View?) {
        // tipView stays null when the interceptor returned before launching, so both callers may
        // pass null here.
        if (tipView == null) return
        // Removal runs twice for each request, once from the interceptor and once from the final
        // callback. Any exception is only logged, so a failed removal never breaks the permission
        // flow.
        try {
            val decorView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
            decorView.removeView(tipView)
            Mloger.d("移除顶部权限提示")
        } catch (e: Exception) {
            Mloger.e("移除顶部提示视图错误: ${e.message}")
        }
    }

    /**
     * 多个权限的顺序申请。处理每个权限的允许和拒绝逻辑
     */
    private fun requestPermission(
        title: String,
        permissions: List<String>,
        onGranted: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null
    ): Boolean {
        // Throws if the top activity is null or is not a FragmentActivity.
        val topActivity = ActivityUtils.getTopActivity() as FragmentActivity
        val allPermissionGranted =
            XXPermissions.isGranted(topActivity, permissions)
        Mloger.d("[requestPermission]allPermissionGranted：$allPermissionGranted [permissions]${permissions}")

        // 如果所有权限已经被授予，调用 onGranted 回调
        if (allPermissionGranted) {
            // Runs synchronously, before returning true, so the caller gets both the callback and
            // the true result.
            onGranted?.invoke()
            return true
        }
        // 获取被拒绝的权限列表
        val deniedPermissions = XXPermissions.getDenied(topActivity, permissions).toMutableList()
        Mloger.d("[requestPermission]deniedPermissions：${deniedPermissions}")

        // 获取列表中第一个未授权的权限
        val currentPermission = deniedPermissions.first().apply {
            Mloger.d("[requestPermission]$this")
        }

        // 检查当前权限是否之前被拒绝过
        if (isPermissionPreviouslyDenied(currentPermission)) {
            onDenied?.invoke()
            Mloger.d("[requestPermission] 权限 $currentPermission 曾被拒绝，直接显示提示对话框")
            // 直接显示提示对话框
            showPermissionTipDialog(fragmentActivity = topActivity, title = title, permissions = listOf(currentPermission))
            // Returns false, and none of the later permissions in the list are attempted on this
            // call.
            return false
        } else {
            // 申请当前权限
            var tipView: View? = null
            XXPermissions.with(topActivity)
                .permission(currentPermission)
                .interceptor(object : OnPermissionInterceptor {
                    override fun launchPermissionRequest(
                        activity: Activity,
                        allPermissions: List<String>,
                        callback: OnPermissionCallback
                    ) {
                        // With an empty list, super is never called, so no prompt appears and no
                        // callback fires.
                        if (allPermissions.isEmpty()) return
                        Mloger.d("launchPermissionRequest---- [permissions]${allPermissions}")
                        // 创建权限提示弹框
                        tipView = showPersistentTopTip(topActivity, permission = currentPermission)

                        Mloger.d("launchPermissionRequest---- [tipView]${tipView} ${tipView?.width} ${tipView?.height}")

                        // 执行权限请求
                        super.launchPermissionRequest(activity, allPermissions, callback)
                    }

                    override fun grantedPermissionRequest(
                        activity: Activity,
                        allPermissions: List<String>,
                        grantedPermissions: List<String>,
                        allGranted: Boolean,
                        callback: OnPermissionCallback
                    ) {
                        Mloger.d("grantedPermissionRequest----[allPermissions]${allPermissions}----[grantedPermissions]${grantedPermissions} [allGranted]$allGranted")

                        // 移除提示view
                        removePersistentTopTip(activity = activity, tipView = tipView)

                        // 缓存允许的权限
                        grantedPermissions.forEach { clearPermissionDenied(it) }
                        super.grantedPermissionRequest(activity, allPermissions, grantedPermissions, allGranted, callback)
                    }

                    override fun deniedPermissionRequest(
                        activity: Activity,
                        allPermissions: List<String>,
                        deniedPermissions: List<String>,
                        doNotAskAgain: Boolean,
                        callback: OnPermissionCallback
                    ) {
                        Mloger.d("deniedPermissionRequest----[deniedPermissions]${deniedPermissions}---- -- [doNotAskAgain]$doNotAskAgain")

                        // 移除提示view
                        removePersistentTopTip(activity = activity, tipView = tipView)

                        // 记录拒绝的权限
                        deniedPermissions.forEach { savePermissionDenied(it) }

                        super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, doNotAskAgain, callback)
                    }
                })
                .request(object : OnPermissionCallback {
                    // A refusal ends the chain. The caller's onDenied runs, then a dialog lists
                    // the refused permissions, and no remaining permissions are requested.
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        Mloger.d("onDenied----[permissions]${permissions}---- -- [doNotAskAgain]${doNotAskAgain}")
                        removePersistentTopTip(activity = topActivity, tipView = tipView)

                        // 记录被拒绝的权限
                        permissions.forEach { savePermissionDenied(it) }
                        onDenied?.invoke()

                        showPermissionTipDialog(fragmentActivity = topActivity, title = title, permissions = permissions)
                    }

                    // A partial grant, where allGranted is false, removes the banner and resets
                    // flags, but neither continues the chain nor calls onGranted.
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        removePersistentTopTip(activity = topActivity, tipView = tipView)
                        permissions.forEach { clearPermissionDenied(it) }
                        if (allGranted) {
                            // 当前权限被授予，从列表中移除
                            deniedPermissions.remove(currentPermission)
                            // 继续申请下一个权限
                            mLaunch(mMain) {
                                // The recursive call rechecks isGranted on what remains. If those
                                // permissions were granted meanwhile, it calls onGranted directly,
                                // without the delay.
                                if (deniedPermissions.isNotEmpty()) {
                                    requestPermission(
                                        title = title,
                                        deniedPermissions,
                                        onGranted = onGranted,
                                        onDenied = onDenied
                                    )
                                } else {
                                    delay(100)
                                    onGranted?.invoke()
                                }
                            }
                        }
                    }
                })
        }
        // The request is still open at this point, so the result only arrives through the
        // callbacks above.
        return false
    }

    /**
     * 检查是否曾经拒绝过该权限
     */
    private fun isPermissionPreviouslyDenied(permission: String): Boolean {
        // Reads the same flag that savePermissionDenied sets and clearPermissionDenied resets.
        // Both use "permission_denied" and the permission string as the first two arguments.
        val denied = SPUtils.get("permission_denied", permission, false)
        Mloger.d("[isPermissionPreviouslyDenied] ${permission}: $denied")
        return denied
    }

    /**
     * 记录被拒绝的权限
     */
    private fun savePermissionDenied(permission: String) {
        // Persisted through SPUtils, so a refusal still suppresses the system prompt after the app
        // restarts.
        SPUtils.put("permission_denied", permission, true)
        Mloger.d("[savePermissionDenied] 已记录被拒绝的权限: $permission")
    }

    /**
     * 清除已拒绝的权限
     */
    private fun clearPermissionDenied(permission: String) {
        SPUtils.put("permission_denied", permission, false)
        Mloger.d("[clearPermissionDenied] 已清除权限拒绝记录: $permission")
    }

    /**
     * 请求录制权限（相机、麦克风、存储等）
     * @param onGranted 录制权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestVideoCameraPermission(onGranted: (() -> Unit)? = null): Boolean {
        // Requested in list order, camera first. A refusal at any step stops the rest, and this
        // entry point passes no onDenied.
        val permissions = listOf(
            Permission.CAMERA,
            Permission.READ_MEDIA_IMAGES,
            Permission.READ_MEDIA_VIDEO,
            Permission.RECORD_AUDIO
        )

        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            permissions = permissions,
            onGranted = onGranted
        )
    }

    /**
     * 请求相机权限
     * @param onGranted 相机权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestImageCameraPermission(title: String? = null, onGranted: (() -> Unit)? = null): Boolean {
        // The list is the same as in requestQrCodeCameraPermission. Only this method lets the
        // caller override the dialog title.
        val permissions = listOf(Permission.CAMERA, Permission.READ_MEDIA_IMAGES)
        return requestPermission(
            title = title ?: StringUtils.getString(R.string.base_need_permission_to_use_camera),
            permissions = permissions,
            onGranted = onGranted
        )
    }

    /**
     * 请求相机权限
     * @param onGranted 相机权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestQrCodeCameraPermission(onGranted: (() -> Unit)? = null): Boolean {
        val permissions = listOf(Permission.CAMERA, Permission.READ_MEDIA_IMAGES)
        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            permissions = permissions,
            onGranted = onGranted
        )
    }

    /**
     * 请求相册权限
     * @param onGranted 相册权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestAlbumPermission(title: String? = null, onGranted: (() -> Unit)? = null): Boolean {
        // Both media permissions share the album title and description, so the dialog shows one
        // label even when both are refused.
        val permissions = listOf(Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO)
        return requestPermission(
            title = title ?: StringUtils.getString(R.string.base_need_permission_to_use_album),
            permissions = permissions,
            onGranted = onGranted
        )
    }


    /**
     * 请求录音权限
     * @param onGranted 录音权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestRecordPermission(onGranted: (() -> Unit)? = null, onDenied: (() -> Unit)? = null): Boolean {
        // One of the entry points that pass onDenied through. It runs both after a system refusal
        // and when a stored refusal skips the prompt.
        val permissions = listOf(Permission.RECORD_AUDIO)
        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_record),
            permissions = permissions,
            onGranted = onGranted,
            onDenied = onDenied
        )
    }

    /**
     * 请求相机和麦克风权限
     * @param onGranted 权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestCameraAudioPermission(onGranted: (() -> Unit)? = null, onDenied: (() -> Unit)? = null): Boolean {
        // Camera is requested before audio. If camera is refused, the user never sees the audio
        // prompt on this call.
        val permissions = listOf(
            Permission.CAMERA,
            Permission.RECORD_AUDIO,
        )

        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            permissions = permissions,
            onGranted = onGranted,
            onDenied = onDenied
        )
    }

    /**
     * 请求存储权限
     * @param onGranted 存储权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestStoragePermission(onGranted: (() -> Unit)? = null): Boolean {
        // Goes through the same sequential flow as the other entry points, but with this single
        // permission.
        val permissions = listOf(Permission.MANAGE_EXTERNAL_STORAGE)
        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_storage),
            permissions = permissions,
            onGranted = onGranted
        )
    }

    /**
     * 请求读取电话状态权限
     * @param onGranted 权限授予后的回调
     * @return 如果权限已经授予返回 true，否则返回 false
     */
    fun requestPhoneState(onGranted: (() -> Unit)? = null, onDenied: (() -> Unit)? = null): Boolean {
        // Below Android 11 (API 30), this method asks for nothing, calls onGranted immediately and
        // returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            onGranted?.invoke()
            return true
        }
        // READ_PHONE_STATE has no entry in the title or description mappings. The banner therefore
        // shows empty text, and the tip dialog shows only the title.
        val permissions = listOf(Permission.READ_PHONE_STATE)
        return requestPermission(
            title = StringUtils.getString(R.string.base_need_permission_to_use_storage),
            permissions = permissions,
            onGranted = onGranted,
            onDenied = onDenied
        )
    }
}
