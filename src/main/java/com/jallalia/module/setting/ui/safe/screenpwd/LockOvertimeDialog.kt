/*
 * Shows a bottom dialog with a wheel of overtime labels and reports the chosen value. Two parallel
 * lists pair each label with an integer value by index. convertView preselects the wheel from
 * mCurrentTime and wires the cancel and confirm buttons. Confirm runs dealTime, which notifies the
 * listener only on a changed value. Call setOverTime before the view is built, since convertView
 * reads mCurrentTime there.
 */
package com.jallalia.module.setting.ui.safe.screenpwd

import android.view.View
import com.jallalia.lib.widget.datepicker.WheelPicker
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.setting.R
import com.jallalia.utlis.Utils
import java.lang.ref.WeakReference

class LockOvertimeDialog : BaseNiceDialog() {

    private var mOnChooseListener: Function2<Int, String?, Unit>? = null
    private var mCurrentTime = 60
    /**
     * Same order as times: the value at index i belongs to the label at index i, so both lists
     * must keep six entries in step.
     */
    private val timeIds = intArrayOf(0, 60, 300, 900, 1800, 3600)
    private val times = mutableListOf(
        Utils.getContext().getString(R.string.setting_overtime_lock_time1),
        Utils.getContext().getString(R.string.setting_overtime_lock_time2),
        Utils.getContext().getString(R.string.setting_overtime_lock_time3),
        Utils.getContext().getString(R.string.setting_overtime_lock_time4),
        Utils.getContext().getString(R.string.setting_overtime_lock_time5),
        Utils.getContext().getString(R.string.setting_overtime_lock_time6)
    )

    init {
        setShowBottom(true)
    }

    override fun intLayoutId(): Int = R.layout.dialog_lock_overtime

    override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
        val picker = holder?.getView<WheelPicker<String>>(R.id.picker_dialog)

        holder?.setLayoutParentRadius(R.id.qmui_ll, 16)

        picker!!.let {
            it.setShowCurtainBorder(false)
            it.setDataList(times)
            // Maps the stored value back to a wheel row, e.g. 300 gives index 2.
            val index = timeIds.indexOfFirst { timeId -> timeId == mCurrentTime }
            it.currentPosition = index
            holder?.setOnClickListener(R.id.btn_dialog_date_cancel) {
                dismiss()
            }
            holder?.setOnClickListener(R.id.btn_dialog_date_decide) {
                dealTime(it, picker.currentPosition)
            }
        }
    }

    private fun dealTime(btn: View, position: Int) {
        // Disabling the button blocks repeated taps while the dialog is closing.
        btn.isEnabled = false
        val overTime = timeIds[position]
        // Choosing the value already set closes the dialog without calling the listener.
        if (mCurrentTime == overTime) {
            dismiss()
            return
        }
        mCurrentTime = overTime
        mOnChooseListener?.invoke(overTime, times[position])
        dismiss()
    }

    fun setOverTime(overtime: Int) {
        mCurrentTime = overtime
    }

    fun setOnChooseListener(onChooseListener: ((Int, String?) -> Unit)?) {
        mOnChooseListener = WeakReference(onChooseListener).get()
    }

    override fun dismiss() {
        super.dismiss()
        // Dismissal drops the listener, so it must be set again before the dialog is reused.
        mOnChooseListener = null
    }
}
