/*
 * Shows a four-digit password screen that either sets a teenager-mode password or takes one to
 * close the mode, chosen by a boolean argument. In set mode the first full entry is kept and the
 * same field is cleared for a confirmation entry. Only a matching pair is sent. In close mode a
 * single entry is sent at once. Both paths call setTeenagerMode on the activity-scoped view model,
 * and the observer of its request state drives the progress dialog, the toasts and the pop back on
 * success.
 */
package com.jallalia.module.im.ui.teenager.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.appendFilter
import com.jallalia.module.im.extend.hideSoftKeyBoard
import com.jallalia.module.im.extend.showSoftKeyBoard
import com.jallalia.module.im.ui.teenager.fragment.viewmodel.TeenagerNavViewModel
import com.jallalia.module.wallet.pay.ui.withdraw.UnsignedIntInputFilter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TeenagerPasswordFragment: BaseFragment() {
    /**
     * True selects set mode. A missing bundle or key falls back to false, which is close mode.
     */
    private val mIsSetting: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBoolean(SETTING_PASSWORD)?: false
    }
    private val mViewModel: TeenagerNavViewModel by activityViewModels()
    /**
     * Holds the first entry in set mode. Empty means the first entry is still awaited. Since only
     * four-character input is accepted, it is non-empty once filled.
     */
    private var mPassword1 = ""
    private var mPassword2 = ""

    override fun initUI() {
        super.initUI()
        // The view model is shared with other fragments of the activity, so the state is reset
        // here, leaving an earlier Success or Failed from elsewhere unhandled by this screen.
        mViewModel.mRequestState.value = TeenagerNavViewModel.RequestState.None
        // Bound to viewLifecycleOwner, so the callback is dropped when this view is destroyed. It
        // hides the keyboard before popping.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).hideSoftKeyBoard()
            findNavController().popBackStack()
        }

        requireView().findViewById<CusActionBar>(R.id.homeTbTeenager).setOnClickListener {
            requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).hideSoftKeyBoard()
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.homeTvForget).let {
            // The forget-password link is only offered in close mode.
            it.visibility = if (mIsSetting) View.GONE else View.VISIBLE
            it.setOnClickListener {
                findNavController().navigate(R.id.home_teenagerforgetfragment)
            }
        }
        requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).appendFilter(UnsignedIntInputFilter())
        requireView().findViewById<TextView>(R.id.homeTvTitle).text = if (mIsSetting) getString(R.string.im_set_independent_password) else getString(R.string.im_input_independent_password)
        requireView().findViewById<TextView>(R.id.homeTvSubtitle).text = if (mIsSetting) getString(R.string.im_set_independent_password_to_manage_teenager_mode) else getString(R.string.im_please_input_independent_password_to_close_teenager_mode)
        requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).run {
            setOnInputListener(object : OnInputListener {
                override fun onInputFinished(content: String?) {
                    // Null or shorter content is ignored. Only a complete four-character entry
                    // acts.
                    content?.takeIf { it.length == 4 }?.let {
                        if (mIsSetting) {
                            // Example: first entry "1234" is stored and the field cleared. Then
                            // "1243" fails the comparison: a toast shows, the field clears and
                            // mPassword2 resets, while "1234" stays, so only the confirmation is
                            // retried. A second "1234" sends mode 1.
                            if (mPassword1.isEmpty()) {
                                mPassword1 = it
                                requireView().findViewById<TextView>(R.id.homeTvSubtitle).text = getString(R.string.im_please_check_again_independent_password)
                                requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).setText("")
                                // Bring the keyboard back shortly after clearing the input for confirmation
                                runCatching { viewLifecycleOwner }.getOrNull()?.lifecycleScope?.launch(Dispatchers.Main) {
                                    delay(100L)
                                    // The scope is cancelled with the view lifecycle, so the
                                    // keyboard is not requested after the view is gone.
                                    if (isActive) {
                                        requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).showSoftKeyBoard()
                                    }
                                }
                            } else {
                                mPassword2 = it
                                if(mPassword1 != mPassword2) {
                                    Toast.makeText(requireActivity(), getString(R.string.im_twice_input_password_nn_same), Toast.LENGTH_SHORT).show()
                                    requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).setText("")
                                    mPassword2 = ""
                                    // Leaves onInputFinished without sending a request.
                                    return
                                }
                                else
                                    mViewModel.setTeenagerMode(mPassword2, 1)
                            }
                        } else {
                            // The entered password is also left on the shared view model before
                            // the close request, which uses mode 2.
                            mViewModel.mClosePwd = it
                            mViewModel.setTeenagerMode(it, 2)
                        }
                    }
                }
            })
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).showSoftKeyBoard()
    }

    override fun getContentViewId(): Int = R.layout.fragment_teenager_password

    override fun initEventAndData() {
        observe(mViewModel.mRequestState) {
          when (it) {
              is TeenagerNavViewModel.RequestState.Failed -> {
                  // Show is called and then dismiss, so the singleton dialog ends hidden after a
                  // failure.
                  ProgressDialog.getInstance().run {
                      show(requireContext())
                      dismiss()
                  }
                  // Only close mode clears the field. In set mode both stored entries stay, so the
                  // next full entry is treated as another confirmation against mPassword1.
                  if (!mIsSetting) {
                      requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).setText("")
                  }
                  Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
              }
              TeenagerNavViewModel.RequestState.None -> {

              }
              TeenagerNavViewModel.RequestState.Start -> {
                  ProgressDialog.getInstance().show(requireContext())
              }
              TeenagerNavViewModel.RequestState.Success -> {
                  // The keyboard is hidden before the pop, so it does not stay open over the
                  // previous screen.
                  requireView().findViewById<SplitEditTextView>(R.id.homeSedCode).hideSoftKeyBoard()
                  ProgressDialog.getInstance().dismiss()
                  if (mIsSetting) {
                      Toast.makeText(requireActivity(), getString(R.string.im_independent_password_set_success), Toast.LENGTH_SHORT).show()
                  } else {
                      Toast.makeText(requireActivity(), getString(R.string.im_close_independent_password_success), Toast.LENGTH_SHORT).show()
                  }
                  findNavController().popBackStack()
              }
          }
        }

    }
    companion object {
        /**
         * Bundle key read by mIsSetting. The caller passes true to open the screen in set mode.
         */
        const val SETTING_PASSWORD = "settingPassword"
    }
}
