package com.jallalia.lib.extend

import android.content.Context
import android.content.ContextWrapper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View.isGone(): Boolean = visibility == View.GONE

fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun visible(vararg views: View?) = views.forEach { it.visible() }

fun gone(vararg views: View?) = views.forEach { it.gone() }

/** Any nonzero value counts as true; null as false. */
fun Int?.toBoolean(): Boolean = this != null && this != 0

@JvmName("toBooleanOf")
fun toBoolean(value: Int?): Boolean = value.toBoolean()

fun Boolean.toInt(): Int = if (this) 1 else 0

@JvmName("toIntOf")
fun toInt(value: Boolean): Int = value.toInt()

/** 1 when the switch is on. */
fun CompoundButton.toInt(): Int = isChecked.toInt()

fun View.hideSoftInput() = KeyBoardUtils.hideSoftInput(this)

fun View.showSoftInput() = KeyBoardUtils.showSoftInput(this)

/** Shows the dialog over the activity behind the context, or over the top activity. */
fun <T : DialogFragment> T.show(context: Context?): T {
    var c = context
    while (c !is FragmentActivity && c is ContextWrapper) c = c.baseContext
    val activity = c as? FragmentActivity ?: ActivityUtils.getTopActivity() as? FragmentActivity ?: return this
    activity.supportFragmentManager.beginTransaction().add(this, javaClass.simpleName).commitAllowingStateLoss()
    return this
}

/** The same, with the dialog passed first. */
@JvmName("showOn")
fun <T : DialogFragment> show(dialog: T, context: Context?): T = dialog.show(context)

/** The "sent" toast. */
fun ToastUtil.showSendSucceseShort(text: String = Utils.getContext().getString(R.string.base_sended)) =
    show(text, android.widget.Toast.LENGTH_SHORT, true)

/** Enables the view only while every one of the edits holds text, and keeps it so as they change. */
fun View.setEmptyWithEnabled(vararg edits: EditText) {
    val update = { isEnabled = edits.all { it.text.toString().trim().isNotEmpty() } }
    edits.forEach {
        it.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = update()
        })
    }
    update()
}

@JvmName("setEmptyWithEnabledOf")
fun setEmptyWithEnabled(view: View, vararg edits: EditText) = view.setEmptyWithEnabled(*edits)

/** The text of the edit on every change. */
fun EditText.textChangeFlow(): Flow<Editable> = callbackFlow {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s != null) trySend(s)
        }
    }
    addTextChangedListener(watcher)
    awaitClose { removeTextChangedListener(watcher) }
}

/** Sets the text and puts the cursor after it. */
fun EditText.setTextWithFocusableToLast(text: CharSequence?) {
    setText(text)
    requestFocus()
    setSelection(this.text?.length ?: 0)
}

/** Limits the edit to maxLength characters and shows "count/max" in the counter. */
fun setMaxLengthForEditText(counter: TextView, edit: EditText, maxLength: Int) {
    edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    val update = { counter.text = "${edit.text?.length ?: 0}/$maxLength" }
    edit.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = update()
    })
    update()
}
