/*
 * Shows a dialog that asks for an SMS code sent to the phone number in the stored user info, then
 * checks that code with the server. Callers set text, visibility and callbacks through chained
 * setters before the dialog is shown, because convertView reads those fields when the layout is
 * bound. Binding sets up the code button to request codes and report errors in the hint view, and
 * the confirm button passes the entered code to verifyCode. A successful check fires the verified
 * callback and dismisses the dialog, while a failure puts the server message in the hint.
 */
package com.jallalia.encryptalbum.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils

class SecurityCodeDialog : BaseNiceDialog() {


    private var confirmListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var verifyCodeBtn: VerifyCodeBtn? = null
    private var verifiedListener: (() -> Unit)? = null

    private var etCode: EditText? = null
    private var confirm: String? = null
    private var cancel: String? = null
    /**
     * Null and false both hide the close icon; only true shows it.
     */
    private var closeVisible: Boolean? = null
    private var content: String? = null
    private var title: String? = null
    private var gravity: Int = Gravity.CENTER
    /**
     * Holds a View visibility constant that is applied unchanged to the confirm button.
     */
    private var comfirmVisible: Int = View.VISIBLE
    /**
     * Read once when the dialog object is created; when it is null, convertView skips the whole
     * code-request setup and leaves the content as given by setContent.
     */
    private var phoneNum: String? = UserInfoUtils.getInstance().userInfo?.cellphone
    private var regionId: String? = UserInfoUtils.getInstance().userInfo?.regionId


    override fun intLayoutId() = R.layout.dialog_security_code

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {

        verifyCodeBtn = holder.getView<VerifyCodeBtn>(R.id.verifyCodeBtn)
        verifyCodeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        etCode = holder.getView(R.id.et_code)
        val tvErrorHint = holder.getView<TextView>(R.id.tvErrorHint)

        var phoneStr = ""
        if (phoneNum != null) {
            // The spaces on both sides stay in phoneStr and count in its length: regionId "1" and
            // phoneNum "5550100" give " +1 5550100 ", 12 characters.
            phoneStr = " +$regionId $phoneNum "
            // Whenever a phone number is known, this replaces any text given through setContent.
            content = getString(R.string.album_enter_the_verification_by_phone, phoneStr)
            verifyCodeBtn?.setPhone(phoneNum!!)
            // A failed code request shows the message it reports in the hint line under the input.
            verifyCodeBtn?.setObtainErroListener { disContent ->
                tvErrorHint.isVisible = true
                tvErrorHint.text = disContent
            }
            verifyCodeBtn?.setCodeSussListener {
                // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
                // when the hint comes and goes.
                tvErrorHint.visibility = View.INVISIBLE
                tvErrorHint.text = ""
            }
            verifyCodeBtn?.setCodeErrorListener {

            }

            verifyCodeBtn?.setOnClickListener {
                verifyCodeBtn?.requestPhoneCode()
            }
            // A code is requested as soon as the view is bound, onStart requests one as well, and
            // each tap on the button requests another.
            verifyCodeBtn?.requestPhoneCode()
        }

        if (confirm != null) {
            holder.setText(R.id.tv_confirm, confirm)
        }

        val tv_content = holder.getView<TextView>(R.id.tv_content)

        tv_content.setGravity(gravity)

        if (closeVisible != null) {
            if (closeVisible!!) {
                holder.setVisibility(R.id.imgCancel, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.imgCancel, View.GONE)
            }
        } else {
            holder.setVisibility(R.id.imgCancel, View.GONE)
        }
        holder.setVisibility(R.id.tv_confirm, comfirmVisible)

        if (!title.isNullOrEmpty()) {
            holder.setVisibility(R.id.tv_title, View.VISIBLE)
            holder.setText(R.id.tv_title, title)

        } else {
            holder.setVisibility(R.id.tv_title, View.GONE)
        }
        // Fetched after the title's text and visibility are set, so the size and colour below
        // apply in both branches.
        val tv_title = holder.getView<TextView>(R.id.tv_title)
        if (!content.isNullOrEmpty()) {
            holder.setVisibility(R.id.tv_content, View.VISIBLE)
            // In the example above, the colour spans indices 3 to 15, the 12 characters of
            // phoneStr; with no phone number phoneStr is empty and the span covers nothing.
            val textColor: SpannableStringBuilder =
                SpannableStringBuilder(content)
            // Highlight the phone number, which follows the first three characters of the content
            textColor.setSpan(
                ForegroundColorSpan(Color.parseColor("#589EFF")),
                3,
                phoneStr.length + 3,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tv_content.text =
                textColor
            // The title is 17sp when a body is shown and 15sp when it stands alone.
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            tv_title.setTextColor(ContextCompat.getColor(tv_title.context, R.color.theme_text_color))


        } else {
            holder.setVisibility(R.id.tv_content, View.GONE)
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv_title.setTextColor(ContextCompat.getColor(tv_title.context, R.color.theme_text_color))

        }



        // confirmListener runs before the server check starts, so it fires whether or not the code
        // proves valid.
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            // Surrounding whitespace is trimmed; an empty input is still sent to the server.
            verifyCode(etCode?.text.toString().trim(), tvErrorHint)
        }
        holder.setOnClickListener(R.id.imgCancel) {
            closeListener?.invoke()
            // The keyboard is hidden while etCode is still attached, before dismiss removes the
            // view.
            KeyBoardUtils.hideSoftInput(etCode)
            dismiss()
        }
    }


    /**
     * Sends the code to the server; the result arrives in callbacks, so the dialog stays open
     * until one of them runs.
     */
    private fun verifyCode(code: String, tvErrorHint: TextView? = null) {

        IMAlbumApi.albumValidateSMSCode(code)
            .setOnSuss { response, t ->
                verifiedListener?.invoke()
                KeyBoardUtils.hideSoftInput(etCode)
                // Closing happens only on success, after verifiedListener has run.
                dialog?.dismiss()
            }.setOnFail { errCode, disMsg, jsonElement ->
                tvErrorHint?.text = disMsg
                tvErrorHint?.visibility = View.VISIBLE
            }


    }


    fun setConfirm(confirm: String): SecurityCodeDialog {
        this.confirm = confirm
        return this
    }

    fun setCancel(cancel: String): SecurityCodeDialog {
        this.cancel = cancel
        return this
    }

    fun setContent(content: String): SecurityCodeDialog {
        this.content = content
        return this
    }

    /**
     * Sets the gravity that convertView applies to the content text view.
     */
    fun setContentGray(gravity: Int): SecurityCodeDialog {
        this.gravity = gravity
        return this
    }

    fun setTitle(title: String): SecurityCodeDialog {
        this.title = title
        return this
    }

    fun setCloseVisible(b: Boolean): SecurityCodeDialog {
        this.closeVisible = b
        return this
    }

    fun setComfirmVisible(isVisible: Int): SecurityCodeDialog {
        this.comfirmVisible = isVisible
        return this
    }

    fun setConfirmListener(confirm: () -> Unit): SecurityCodeDialog {
        this.confirmListener = confirm
        return this
    }

    fun setCloseListener(listener: () -> Unit): SecurityCodeDialog {
        this.closeListener = listener
        return this
    }


    fun setVerifiedListener(listener: () -> Unit): SecurityCodeDialog {
        this.verifiedListener = listener
        return this
    }

    override fun onStart() {
        super.onStart()
        verifyCodeBtn?.requestPhoneCode()
    }

    override fun onResume() {
        super.onResume()
        // etCode is only set by convertView, so the keyboard can appear only after the layout is
        // bound.
        KeyBoardUtils.showSoftInput(etCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        KeyBoardUtils.hideSoftInput(etCode)
        // Only the confirm callback is dropped here; the close and verified callbacks remain set.
        this.confirmListener = null
    }
}
