/*
 * Adds keyboard and bottom-panel handling to a custom view. Implementers supply the view, a panel
 * container id, a fragment cache and a FragmentManager. Keyboard pop events go to whichever
 * IInputState setInputMode last installed. Panel fragments are cached by class and shown one at a
 * time.
 */
package com.jallalia.lib.widget.inputview

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger

interface IWithKeyboardView<T : View> {

    val myView: T

    var keyboardIsPopup: Boolean

    var mInputState: IInputState<T>

    val framePanelId: Int

    /**
     * The new state is applied at once through showState.
     */
    fun setInputMode(state: IInputState<T>) {
        Mloger.d("-----------setInputMode---------->$state")
        mInputState = state
        mInputState.showState(myView)
    }


    var fragmentMap: MutableMap<Class<out Fragment>, Fragment>

    var mFragmentManager: FragmentManager?

    fun showKeyboard()

    fun hideKeyboard()

    fun showKeyboard(et_input: EditText) {
        // Drop the focus, then request it again after a short delay
        et_input.clearFocus()
        et_input.postDelayed({
            // Focusability is turned back on first, because requestFocus does nothing on a view
            // that cannot take focus.
            et_input.isFocusable = true
            et_input.isFocusableInTouchMode = true
            et_input.requestFocus()
        }, 100)

    }

    fun onKeyboardPop(isPop: Boolean, kh: Int) {
        // A gone view ignores keyboard events, and keyboardIsPopup keeps its old value.
        if (myView.isGone) return
        keyboardIsPopup = isPop
        if (isPop) {
            mInputState.afterKeyboardShow(myView.context, myView)
        } else {
            mInputState.afterKeyboardHide(myView.context, myView)
        }
    }

    /**
     * Shows the fragment of the given class in the panel, creating it on first use, and hides the others.
     */
    fun showFragment(
        fragmentClazz: Class<out Fragment>,
        bundle: Bundle,
        instanceInit: Fragment.() -> Unit
    ) {
        // The fragment is looked up in the cache first, then in the FragmentManager by its
        // class-name tag, and is only created if neither has it.
        var fragment: Fragment? = fragmentMap[fragmentClazz]
        if (fragment == null) {
            fragment = mFragmentManager?.findFragmentByTag(fragmentClazz.name)
            val fm = mFragmentManager ?: return
            // Without a FragmentManager the method returns and nothing is shown.
            val transaction = fm.beginTransaction() ?: return
            if (fragment == null) {
                // This needs a public no-argument constructor, or newInstance throws.
                fragment = fragmentClazz.newInstance() as Fragment
                fragmentMap[fragmentClazz] = fragment
                transaction.add(framePanelId, fragment, fragmentClazz.name)
            }
            fragmentMap[fragmentClazz] = fragment!!
            fragment.arguments = bundle
            // Every cached fragment is hidden, including a new one. instanceInit runs only when
            // the fragment is first resolved, after this commit is queued.
            for (fram in fragmentMap.values) {
                transaction.hide(fram)
            }
            transaction.commit()
            fragment.instanceInit()
        }
        // This transaction runs on every call and leaves only the requested fragment visible. It
        // uses commitAllowingStateLoss, so it does not throw after the activity state has been
        // saved.
        mFragmentManager?.beginTransaction()?.let {
            for (fram in fragmentMap.values) {
                it.hide(fram)
            }
            it.show(fragment)
            it.commitAllowingStateLoss()
        }

    }

    /**
     * Fits the root content child to the visible frame, the same way as the default hide hook, and
     * then hides the soft keyboard for the field.
     */
    fun hideKeyboard(context: Context, et_input: EditText) {
        (context as Activity).findViewById<View>(android.R.id.content).let {
            (it as? ViewGroup)?.let { vg ->
                val firstView = vg.getChildAt(0)
                // With no child the resize is skipped, but the keyboard is still hidden below.
                if (firstView == null) {
                    return@let
                }
                val r = Rect()
                val params = firstView.layoutParams
                firstView.getWindowVisibleDisplayFrame(r)
                params.height = r.bottom
                Mloger.d("---------------------------------hideKeyboard")
                firstView.layoutParams = params
            }
        }
        KeyBoardUtils.hideSoftInput(et_input)
    }
}
