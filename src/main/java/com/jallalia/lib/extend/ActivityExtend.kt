/*
 * Activity and Context helpers for slide transitions, the draw-over-other-apps permission,
 * keyboard-aware resizing and a loading dialog. The overlay helpers test Settings.canDrawOverlays
 * first and invoke the optional callback only when the permission is already granted. Otherwise
 * they open a settings screen and return at once, so the caller must check again after the user
 * comes back. If the screen cannot be started, they show a toast instead. Both loading helpers go
 * through ProgressDialog.getInstance().
 */
package com.jallalia.lib.extend

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.R
import com.jallalia.lib.utlis.RomUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.isOppo
import com.tencent.mars.xlog.Mloger

private const val OP_SYSTEM_ALERT_WINDOW = 24

fun Activity.bottomInTransition() {
    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay)
}

fun Activity.bottomOutTransition() {
    // An enter animation of 0 leaves the incoming screen unanimated while the current one slides
    // out downward.
    overridePendingTransition(0, R.anim.slide_out_bottom)
}

fun AppCompatActivity.checkOverlayPermission(action : (()->Unit)? = null) {
    if (canDrawOverlays(this)) {
        action?.invoke()
    } else {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:" + packageName)
            // The action is not invoked on this path; result code 100 reaches this activity's
            // onActivityResult, where the caller has to re-check.
            startActivityForResult(intent, 100)
        } catch (e: Exception) {
            ToastUtil.showShort(getString(R.string.base_plz_goto_open_float_window_permission))
        }
    }
}

fun Context.checkOverlayPermission(action : (()->Unit)? = null) : Boolean{
    if(canDrawOverlays(this)){
        Mloger.d("Rtc =============== canDrawOverlays ${RomUtils.getRomInfo()}")
        action?.invoke()
        return true
    }
    try {
        val colorOS = RomUtils.getRomInfo().version
        // On Oppo devices whose ROM version starts with "V3", the vendor safecenter float-window
        // list activity is opened directly instead of the standard per-package settings page.
        if(isOppo() && colorOS.startsWith("V3")){
            val intent = Intent(Intent.ACTION_MAIN)
            val comp: ComponentName = ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")
            intent.component = comp
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }else {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        }
    }catch (e : Exception){
        Mloger.e("Rtc error ", e)
        ToastUtil.showShort(getString(R.string.base_plz_goto_open_float_window_permission))
    }
    // False means only that the permission was missing at call time; the user's later choice is
    // not reflected in it.
    return false
}

// 判断 悬浮窗口权限
fun canDrawOverlays(context: Context): Boolean {
    return Settings.canDrawOverlays(context)
}

// 通过反射调用 AppOpsManager.checkOp 判断权限
private fun checkOp(context: Context, op: Int): Boolean {
    Mloger.d("Rtc checkOp ${isOppo()} ${Build.VERSION.SDK_INT}")
    val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    try {
        val method = AppOpsManager::class.java.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        val property = method.invoke(manager, op, Process.myUid(), context.packageName) as Int
        // Only MODE_ALLOWED counts as granted; any other mode returns false.
        return property == AppOpsManager.MODE_ALLOWED
    } catch (ignore: Exception) {
        ignore.printStackTrace()
        // A reflection failure is treated as granted, so an error here never blocks the caller.
        return true
    }
}

// 申请悬浮窗口权限
fun requestDrawOverlays(context: Context) {
    val intent = Intent(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:${context.packageName}")
    )

    // A non-Activity context has no task to launch into, so NEW_TASK is needed to start an
    // activity from it.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    // resolveActivity checks that some app handles the intent before starting it, so no
    // ActivityNotFoundException is thrown; otherwise the user gets a toast.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    } else {
        ToastUtil.showShort(context.getString(R.string.base_plz_goto_open_float_window_permission))
    }
}

/**
 * 按窗口可见区域调整布局高度，适配软键盘的弹出与消失
 */
fun Activity.resizeAfterKeyboardStatusChanged() {
    val content = findViewById<View>(android.R.id.content) as? ViewGroup
    val viewTree = content?.getChildAt(0)
    // Nothing happens if the content view has no child yet, for example before setContentView.
    if (viewTree != null) {
        val rect = Rect()
        var layoutParams = viewTree.layoutParams
        viewTree.getWindowVisibleDisplayFrame(rect)
        // The root height becomes the visible frame's bottom edge; for example, a 2000 px tall
        // window with an 800 px keyboard showing gives a bottom of 1200, so the layout ends above
        // the keyboard.
        layoutParams.height = rect.bottom
        viewTree.layoutParams = layoutParams
    }
}

// 取窗口可见区域
fun Activity.getWindowVisibleRect(): Rect {
    val content = findViewById<View>(android.R.id.content) as? ViewGroup
    val viewTree = content?.getChildAt(0)
    val rect = Rect()
    // With no content child, the Rect is returned empty, all zeros.
    viewTree?.getWindowVisibleDisplayFrame(rect)
    return rect
}

fun Activity.showLoading(hint : String? = null ,outCancel : Boolean = false){
    ProgressDialog.getInstance().apply {
        // A null hint keeps the dialog's current content text instead of clearing it.
        hint?.let { this.content = it }
        // outCancel is set on every call, so leaving it out resets it to false.
        this.outCancel = outCancel
    }.show(this)
}

fun Activity.hideLoading(){
    ProgressDialog.getInstance().dismiss()
}
