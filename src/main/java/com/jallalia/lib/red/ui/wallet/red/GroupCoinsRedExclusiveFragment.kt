/*
 * Fills the exclusive red packet tab by overriding BaseGroupRedFragment hooks: it hides the count
 * row, reacts to amount edits and lets the user pick one receiver from the group. The pick returns
 * through handleActivityResult into receiverIds, which performCustomValidation checks.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedExclusiveFragment : BaseGroupRedFragment() {
    override fun getRedPacketType(): Int {
        return 3;
    }


    override fun createRedPacket()
    {

    }

    
    
    override fun setupCustomUI() {
        requireView().findViewById<TextView>(R.id.tv_type).text =
            getString(R.string.red_single_amount)

        requireView().findViewById<View>(R.id.line1).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_count).gone()
        // Text size switches between 16 when empty and 24 on every keystroke, before the debounce;
        // handleAmountChange runs only after 200 ms without edits, so typing 1 then 12 quickly
        // gives one call with 12.
        requireView().findViewById<EditText>(R.id.et_amount).textChangeFlow()
            .onEach {
                if (it.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.et_amount).textSize = 16f
                } else {
                    requireView().findViewById<EditText>(R.id.et_amount).textSize = 24f
                }
            }
            .debounce(200)
            .onEach {
                handleAmountChange(it.toString())
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Any edit to et_number clears the error tip after a 200 ms pause.
        requireView().findViewById<EditText>(R.id.et_number).textChangeFlow()
            .debounce(200)
            .onEach {
                showErrorTip("")

            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


    }

    override fun setupCustomClickEvents() {
        requireView().findViewById<TextView>(R.id.tv_who).setOnClickListener {
            WalletClientV2.getInstance()
                .goSelectMemberListAct(this@GroupCoinsRedExclusiveFragment, groupId, receiverIds.orEmpty())
        }
    }

    /**
     * Checks the amount first, then the receiver; validateAmount returns an empty string when the
     * amount passes.
     */
    override fun performCustomValidation(): Boolean {
        val msg = validateAmount(requireView().findViewById<EditText>(R.id.et_amount).text.toString())
        if (msg.isNotEmpty()) {
            showErrorTip(msg)
            return false
        }
        if (receiverIds.isNullOrEmpty()) {
            showErrorTip("未选择发送给谁")
            return false
        }
        return true
    }


    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful result for request 1000 changes the receiver; an empty name sets
        // receiverIds to an empty string, so validation fails until someone is picked again.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            val name = data?.getExtraValue() as? String
            val userId = data?.getExtraId() as? String
            if (TextUtils.isEmpty(name)) {
                requireView().findViewById<TextView>(R.id.tv_who).text = ""
                receiverIds = ""
            } else {
                requireView().findViewById<TextView>(R.id.tv_who).text = name
                receiverIds = userId
            }
        }
        // Logs the result intent for every request code.
        Mloger.e("$data".toString())
    }

}
