package com.jallalia.module.im.ui.complaint

import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R

/** The page's own view model: the same instance that `by viewModels()` gives the activity. */
private fun AntiFraudComplaintsActivity.complaintsViewModel() =
    ViewModelProvider(this).get(AntiFraudComplaintsViewModel::class.java)

/**
 * Lists the anti-fraud types (fetched once, then cached by the view model) in a bottom list dialog;
 * the chosen one becomes the page's type, is shown in tv_complaint_type and re-checks the submit button.
 */
suspend fun loadAntiFraudPage(activity: Activity) {
    val page = activity as? AntiFraudComplaintsActivity ?: return
    val types = page.complaintsViewModel().getAntiFraudTypes()
    if (types.isEmpty()) return
    CenterListDialog(true)
        .setContent(*types.map { it.content to 0 }.toTypedArray())
        .setItemProListener { index, content ->
            page.mAntiFraudType = types[index]
            page.findViewById<AppCompatTextView>(R.id.tv_complaint_type).text = content
            page.refreshButtonStatus()
        }.show(page)
}

/**
 * Uploads the picked images and sends the complaint; on success the page closes.
 * The view model shows the failure messages.
 */
suspend fun submitComplaint(activity: AntiFraudComplaintsActivity, type: Int, userId: String, reason: String, contact: String) {
    ProgressDialog.getInstance().setContent(activity.getString(R.string.im_submitting)).showPro(activity)
    val done = activity.complaintsViewModel().submit(type, userId, reason, contact, activity.mImages)
    ProgressDialog.getInstance().dismiss()
    if (done) {
        activity.finish()
    }
}
