/*
 * A loading dialog that shows a CusProDiaView with a message. convertView keeps a reference to
 * that view, so refreshContent can change the text later; before the first bind it does nothing.
 * The translucent style is applied in onCreate, so setTranslucent has to be called before the
 * fragment is created.
 */
package com.jallalia.lib.widget.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.widget.CusProDiaView
import com.jallalia.lib.widget.R

class CusProgress : BaseNiceDialog() {

    private var proDiaView: CusProDiaView? = null
    private var isTranslucent = false
    private var content: String? = null

    override fun intLayoutId() = R.layout.dialog_cus_loading

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        proDiaView = holder.getView<CusProDiaView>(R.id.cusProDiaView)
        // Null or empty content falls back to the widget_loading string.
        if (TextUtils.isEmpty(content)) {
            proDiaView?.setLoadTxt(this.getString(R.string.widget_loading))
        } else {
            proDiaView?.setLoadTxt(content!!)
        }
    }

    fun setContent(content: String) {
        this.content = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is chosen once, here at creation; a later setTranslucent call does not restyle
        // a created dialog.
        if (isTranslucent) {
            setStyle(STYLE_NO_TITLE, R.style.LoadingDialog)
        }
    }

    fun refreshContent(content: String) {
        proDiaView?.setLoadTxt(content)
    }

    fun showPro(context: Context) {
        // Returns early while the dialog is already showing; a context that is not an
        // AppCompatActivity is ignored.
        if (dialog != null && dialog!!.isShowing) return
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager)
        }
    }

    /**
     * Clears content so the next bind shows the default text. The dialog is dismissed allowing
     * state loss, and only while it is showing and its host Activity is not finishing.
     */
    override fun dismiss() {
        content = ""
        if (dialog != null && (dialog!!.isShowing) && !(context as Activity).isFinishing) {
            super.dismissAllowingStateLoss()
        }
    }

    fun setTranslucent(translucent: Boolean) {
        isTranslucent = translucent
    }
}
