/*
 * Manages the IM "poke" feature: a per-target 60-second cooldown, plus the dialog where the user
 * writes and sends a poke. Last-send times are kept in an in-memory map keyed by the target id as
 * a string, mirrored to an MMKV store so they survive restarts. When the object is first used, its
 * init block copies every stored entry into that map. showPokeDialog checks the cooldown before
 * building the dialog. It does not record a send time, so the cooldown only takes effect once a
 * caller passes the time to savePokeTime.
 */
package com.jallalia.module.im.utils.poke

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.poke.PokeMessageActivity
import com.jallalia.utlis.KeyBoardUtils
import org.jetbrains.anko.internals.AnkoInternals

object PokeManager {
    /**
     * Target id string to last send time in milliseconds; a key's presence alone means the target
     * has been poked before.
     */
    private val mPokeTimeMap = mutableMapOf<String, Long>()
    private const val CACHE_NAME = "poke_cache"
    private val mmkv = MMKVUtils.getMmkv(CACHE_NAME)


    /**
     * Loads each persisted entry so isFirstTimePoke also sees sends from earlier sessions.
     */
    init {
        mmkv.allKeys()?.forEach {
            LogUtil.d(it)
            mPokeTimeMap[it] = mmkv.decodeLong(it, 0)
        }
    }

    /**
     * Returns null without showing anything while the target is still in cooldown. Otherwise it
     * shows the dialog and returns it, so group callers can later fill in member names through
     * setGroupMemberNames.
     */
    fun showPokeDialog(
        context: Context,
        targetId: Long,
        sendListener: (String) -> Unit,
        selectGroupMemberListener: (() -> Unit)? = null,
        fromGroup: Boolean = false,
        userName: String = "",
    ): BaseNiceDialog? {


        if (!checkSendTimeLimit(context, targetId)) {
            return null
        }
        val pokeDialog = NiceDialog()
            .setLayoutId(R.layout.dialog_send_poke).setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val etContent = holder.getView<EditText>(R.id.etContent)
                    val tvSingleSendTo = holder.getView<TextView>(R.id.tvSingleSendTo)
                    val tvGroupMemberNames = holder.getView<TextView>(R.id.tvGroupMemberNames)
                    // Group pokes show the member-name picker and cap input at 600 characters;
                    // single pokes show a "send to" title and allow 3000.
                    if (fromGroup) {
                        tvSingleSendTo.visibility = View.GONE
                        holder.setVisibility(R.id.tvGroupMemberNames, View.VISIBLE)
                        holder.setVisibility(R.id.tvGroupSendTo, View.VISIBLE)
                        etContent.filters = arrayOf(InputFilter.LengthFilter(600))
                    } else {
                        tvSingleSendTo.visibility = View.VISIBLE
                        EmojixUtils.wrapView(tvSingleSendTo)
                        // Names longer than 15 are cut to 15 with subStringByUnicode, so a
                        // 20-character name keeps only its first 15.
                        val userTitleStr = if (userName.length > 15) {
                            userName.subStringByUnicode(0, 15)
                        } else {
                            userName
                        }
                        tvSingleSendTo.text = "向${userTitleStr}发出通知"
                        holder.setVisibility(R.id.tvGroupMemberNames, View.GONE)
                        holder.setVisibility(R.id.tvGroupSendTo, View.GONE)
                        etContent.filters = arrayOf(InputFilter.LengthFilter(3000))
                    }
                    // Cancel opens PokeMessageActivity rather than only closing.
                    holder.setOnClickListener(R.id.tvCancel) {
                        AnkoInternals.internalStartActivity(context, PokeMessageActivity::class.java, emptyArray())
                        KeyBoardUtils.hideSoftInput(etContent)
                        // The keyboard is hidden first and the dismiss waits 100 ms after it.
                        etContent.postDelayed({
                            dialog.dismiss()
                        }, 100)
                    }
                    holder.setOnClickListener(R.id.tvConfirm) {
                        // With an empty field, the hint text is sent as the message.
                        val msg = if (etContent.text.toString().isEmpty()) {
                            etContent.hint.toString()
                        } else {
                            etContent.text.toString()
                        }
                        sendListener(msg)
                        KeyBoardUtils.hideSoftInput(etContent)
                        etContent.postDelayed({
                            dialog.dismiss()
                        }, 100)
                    }
                    tvGroupMemberNames.setOnClickListener {
                        KeyBoardUtils.hideSoftInput(etContent)
                        etContent.postDelayed({
                            selectGroupMemberListener?.invoke()
                        }, 100)
                    }
                    // Showing the keyboard waits 100 ms, after the views are set up.
                    etContent.postDelayed({
                        KeyBoardUtils.showSoftInput(etContent)
                    }, 100)
                }

            })
            .setOutCancel(false)
        pokeDialog.show(context)
        return pokeDialog
    }

    /**
     * Whole seconds are compared against 60, truncated by integer division. With a send 45.8 s
     * ago, duration is 45 and dif is 15, so a dialog asks the user to wait 15 seconds and false is
     * returned. At 60 s or more, dif is zero or less and the send is allowed.
     */
    private fun checkSendTimeLimit(context: Context, targetId: Long): Boolean {
        if (isFirstTimePoke(targetId)) {
            return true
        }
        val duration = (System.currentTimeMillis() - lastSendTime(targetId)) / 1000
        LogUtil.d("duration = $duration")
        val dif = 60 - duration
        if (dif > 0) {
            showConfirmDialog(context, "请${dif.toInt()}秒后再发起“戳一戳”")
            return false
        }
        return true
    }


    /**
     * A missing map key makes the `!!` throw, which is caught, and the MMKV store is read instead
     * with 0 as the default. checkSendTimeLimit only calls this after isFirstTimePoke has found
     * the key.
     */
    private fun lastSendTime(targetId: Long): Long {
        return try {
            mPokeTimeMap[targetId.toString()]!!
        } catch (e: Exception) {
            e.printStackTrace()
            mmkv.decodeLong(targetId.toString(), 0)
        }
    }

    private fun isFirstTimePoke(targetId: Long): Boolean {
        val isContainsKey = mPokeTimeMap.containsKey(targetId.toString())
        LogUtil.d("mPokeTimeMap.containsKey($targetId) = $isContainsKey")
        return !isContainsKey
    }

    /**
     * Updates both the map and MMKV, so the cooldown holds now and after a restart.
     */
    fun savePokeTime(targetId: Long, time: Long) {
        mPokeTimeMap[targetId.toString()] = time
        mmkv.encode(targetId.toString(), time)
    }

    /**
     * Does nothing if the dialog has no view yet.
     */
    fun setGroupMemberNames(pokeDialog: BaseNiceDialog, names: String) {
        val tvGroupMemberNames = pokeDialog.view?.findViewById<TextView>(R.id.tvGroupMemberNames)
        tvGroupMemberNames?.let {
            EmojixUtils.wrapView(it)
            it.text = names
        }
    }

    fun pokeLimitWithGroupOwenerAndManager(context: Context) {
        showConfirmDialog(context, "只有群主/管理员可以戳一戳")
    }

    private fun showConfirmDialog(context: Context, title: String): ConfirmDialog {
        val dialog = ConfirmDialog()
            .setConfirm("确定")
            .setTitle(title)
        dialog.show(context)
        return dialog
    }

}
