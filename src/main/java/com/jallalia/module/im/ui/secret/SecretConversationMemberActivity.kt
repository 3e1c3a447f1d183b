/*
 * Runs a contact picker that either adds contacts as secret conversations or removes existing
 * ones, chosen by a flag passed to go(). initUI reads the flag and creates the presenter.
 * initEventAndData loads either the full contact list or only the secret contacts. Tapping the
 * action bar's more button asks for confirmation, shows a progress dialog and sends the selected
 * friend ids to the presenter. Its success callbacks post an EventControlSecretEnable event and
 * close the screen with RESULT_OK.
 */
package com.jallalia.module.im.ui.secret

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.event.EventControlSecretEnable
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.im.ui.group.member.base.SelectContactActivity

class SecretConversationMemberActivity : SelectContactActivity(), SecretConversationContract.View {

    // true: pick contacts to add as secret conversations; false: pick secret contacts to remove
    private var mAddOrRemove = true

    /**
     * Created and attached in initUI; the click handlers, success callbacks and onDestroy all use
     * it and would throw if it were still uninitialized.
     */
    lateinit var mSecretConversationPresenter: SecretConversationPresenter

    companion object {

        const val REQUEST_ADD_MEMBER = 0x65

        /**
         * The mode travels as an intent extra and is read back in initUI; starting for result lets
         * the caller learn of success through RESULT_OK with REQUEST_ADD_MEMBER.
         */
        fun go(activity: Activity, addOrRemove: Boolean) {
            val intent = Intent(activity, SecretConversationMemberActivity::class.java)
            intent.setExtraStatus(addOrRemove)
            activity.startActivityForResult(intent, REQUEST_ADD_MEMBER)
        }
    }

    override fun initUI() {
        super.initUI()
        // If getExtraStatus yields null or a non-Boolean, this cast throws.
        mAddOrRemove = intent.getExtraStatus() as Boolean
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_select_single_chat))
        mSecretConversationPresenter = SecretConversationPresenter()
        // Attaching before onCreated lets the presenter's replies reach renderAddSuccess and
        // renderRemoveSuccess on this view.
        mSecretConversationPresenter.attachView(this)
        mSecretConversationPresenter.onCreated()
    }

    override fun initEventAndData() {
        // Add mode offers every contact; remove mode offers only contacts already in secret
        // conversations.
        if (mAddOrRemove) {
            mContactPresenter.getContactList()
        } else {
            mContactPresenter.getSecretContact()
        }
    }

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            if (mAddOrRemove) {
                ConfirmCancelDialog().setTitle(StringUtils.getString(R.string.string_set_private_conversation))
                    .setContent(StringUtils.getString(R.string.string_add_secret_conversation_result))
                    .setConfirm(StringUtils.getString(R.string.txt_ok))
                    .setCancel(StringUtils.getString(R.string.base_cancel))
                    .setConfirmListener {
                        ProgressDialog.getInstance().show(this@SecretConversationMemberActivity)
                        // Only the friendId of each selected entry is sent; an empty selection
                        // sends an empty list.
                        mSecretConversationPresenter.addSecretConversation(mDataSel.map {
                            it.friendId
                        })
                    }.show(this@SecretConversationMemberActivity)
            } else {
                ConfirmCancelDialog().setTitle(getString(R.string.string_remove_secret_conversation))
                    .setContent(getString(R.string.string_removed_secret_conversation_result)).setConfirm(getString(R.string.txt_ok))
                    .setCancel(getString(R.string.base_cancel))
                    .setConfirmListener {
                        ProgressDialog.getInstance().show(this@SecretConversationMemberActivity)
                        mSecretConversationPresenter.removeSecretConversation(mDataSel.map {
                            it.friendId
                        })
                    }.show(this@SecretConversationMemberActivity)
            }
        }
    }

    override fun renderAddSuccess(ids: List<Long>) {
        // Any successful add turns the secret feature on for listeners.
        EventBusUtils.post(EventControlSecretEnable(true))
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun renderRemoveSuccess(ids: List<Long>) {
        // Disabling is posted only when the removal covers the whole shown list: with 3 secret
        // contacts, removing 3 posts false, removing 2 posts nothing.
        if (mDatas.size == ids.size) {
            EventBusUtils.post(EventControlSecretEnable(false))
        }
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSecretConversationPresenter.onDestroy()
    }
}
