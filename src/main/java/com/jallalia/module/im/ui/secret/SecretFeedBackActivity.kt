/*
 * Collects feedback text and submits it through FeedbackViewModel, then reacts to the LiveData
 * state the view model sends back. The submit button is enabled by any non-empty input, but the
 * click itself rejects trimmed text shorter than five characters. While the keyboard is shown, the
 * root constraints switch to a second layout, and they switch back when it hides, with each change
 * animated.
 */
package com.jallalia.module.im.ui.secret

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.module.im.R
import com.jallalia.module.im.viewmodel.FeedbackViewModel
import com.jallalia.utlis.ToastUtil

import kotlinx.android.synthetic.main.activity_secret_feedback.*

class SecretFeedBackActivity : BaseActivity() {
    private val mViewModel by viewModels<FeedbackViewModel>()
    override fun getContentViewId() = R.layout.activity_secret_feedback

    private fun animateShow() {
        // Loading a layout's constraints and applying them after beginDelayedTransition animates
        // cl_parent into that arrangement instead of jumping to it.
        val set = ConstraintSet()
        set.load(this, R.layout.activity_secret_feedback)
        TransitionManager.beginDelayedTransition(cl_parent as ViewGroup)
        set.applyTo(cl_parent)
    }

    private fun animateHide() {
        val set = ConstraintSet()
        set.load(this, R.layout.activity_secret_feedback2)
        TransitionManager.beginDelayedTransition(cl_parent as ViewGroup)
        set.applyTo(cl_parent)
    }

    override fun initUI() {
        cusActionBar.setOnKeyboardListener { isKeyboardShown, _ ->
            if (isKeyboardShown) {
                // Restores the cursor whenever the keyboard appears.
                if(!et_advice.isCursorVisible()) {
                    et_advice.setCursorVisible(true)
                }
                animateHide()
            } else {
                animateShow()
            }
        }
        et_advice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace counts here but is trimmed on submit: "  ab " enables the button, yet
                // trims to length 2 and shows the limit toast.
                tv_submit.setEnabled(s != null && s.length > 0)
            }

        })
        tv_submit.setOnDebouncedClickListener {
            val edit = et_advice.text.toString().trim()
            if (edit.length < 5) {
                ToastUtil.showShort(R.string.im_feedback_edit_limit)
                return@setOnDebouncedClickListener
            }
            mViewModel.submitFeedback(edit)
        }
    }

    override fun initEventAndData() {
        // Observing with this activity ties the state updates to its lifecycle.
        observe(this, mViewModel.mStateLiveData, mStateObserver)
    }

    private val mStateObserver = Observer<FeedbackViewModel.ViewState> {
        // Flags are checked in order and the first true one wins: in progress locks the field,
        // success toasts and finishes after 800 ms, and failure restores editing and touch focus.
        if (it.isUpdata) {
            et_advice.setEnabled(false)
            et_advice.setFocusable(false)
        } else if (it.isSuccess) {
            ToastUtil.showShort(R.string.im_feedback_success)
            et_advice?.postDelayed({ finish() }, 800)
        } else if (it.isFail) {
            et_advice.setEnabled(true)
            et_advice.setFocusable(true)
            et_advice.setFocusableInTouchMode(true)
        }
    }
}
