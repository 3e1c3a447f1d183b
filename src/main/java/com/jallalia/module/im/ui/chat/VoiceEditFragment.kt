/*
 * Shows a voice message's duration and editable text, and hands the edited text or a cancel back
 * through an IEdit that the caller sets. setDataSouce formats the values, stores them in fields,
 * then calls initEventAndData to push them into the fragment's views.
 */
package com.jallalia.module.im.ui.chat

import android.widget.EditText
import android.widget.TextView

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.IEdit

class VoiceEditFragment: BaseFragment(){
    private var mEdit: IEdit?=null
    private var timeTxt=""
    private var contentTxt=""
    override fun getContentViewId(): Int {
        return R.layout.fragment_voice_edit
    }

    override fun initEventAndData() {
        view!!.findViewById<TextView>(R.id.tv_time)?.text=timeTxt
        view!!.findViewById<EditText>(R.id.et_content)?.setText(contentTxt)
        // Puts the cursor after the existing text.
        view!!.findViewById<EditText>(R.id.et_content)?.setSelection(contentTxt.length)

    }

    override fun initViewClick() {
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The text is trimmed before endEdit; with no IEdit set, the taps do nothing.
            mEdit?.endEdit(view!!.findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mEdit?.cancel()
        }
    }

    fun setEdit(edit: IEdit) {
        this.mEdit=edit
    }

    fun setDataSouce(duration: Long, txt: String) {
        LogUtil.e("---------------isAdded== "+isAdded)
        val seconds=60
        val duration1: Long =duration%seconds
        // Formatted as minutes:seconds with seconds padded to two digits, for example 75 gives
        // "1:15" and 65 gives "1:05".
        timeTxt =(duration/seconds).toString()+":"+ if (duration1 < 10) "0$duration1" else "$duration1"
        contentTxt=txt

        initEventAndData()

    }

    fun getEdittext(): EditText {
        return view!!.findViewById(R.id.et_content)
    }
}
