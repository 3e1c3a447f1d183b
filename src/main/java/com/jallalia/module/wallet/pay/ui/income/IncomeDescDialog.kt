/*
 * Shows a bottom-anchored dialog with a title, a scrollable body and a confirm button that
 * dismisses it. newInstance packs both strings into the fragment arguments, onAttach copies them
 * into title and content, and onViewCreated writes them into the layout. The dialog must therefore
 * be built through newInstance before it is attached. onStart sizes and places the window, and the
 * inflated view is cached so later view creations reuse it.
 */
package com.jallalia.module.wallet.pay.ui.income

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.module.wallet.pay.R
import com.jallalia.utlis.extend.dpx
import cons.LeakCanaryManager

class IncomeDescDialog : DialogFragment() {
    protected lateinit var mActivity: Activity
    companion object {
        private const val K_TITLE = "title"
        private const val K_CONTENT = "content"

        /**
         * Keeping the strings in the arguments Bundle rather than in fields lets them survive the
         * fragment being recreated by the system, because onAttach reads them back on every
         * attach.
         */
        fun newInstance(title: String, content: String): IncomeDescDialog =
            IncomeDescDialog().apply {
                arguments = Bundle().apply {
                    putString(K_TITLE, title)
                    putString(K_CONTENT, content)
                }
            }
    }
    lateinit var title: String
    lateinit var content: String
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mActivity = context
        }

        arguments?.apply {
            // A missing key yields an empty string rather than null, so both lateinit fields get a
            // value whenever arguments exist.
            this@IncomeDescDialog.title = getString(K_TITLE, "")
            this@IncomeDescDialog.content = getString(K_CONTENT, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NiceDialog)
    }

    override fun onStart() {
        super.onStart()
        // If no dialog or window exists the method returns early and the window keeps its default
        // size and position.
        val dialogWindow: Window = dialog?.window ?: return
        dialogWindow.setWindowAnimations(R.style.DefaultAnimation)
        dialogWindow.setGravity(Gravity.BOTTOM)
        // Fills the screen width and fixes the height at 337 dp converted to pixels, with the
        // window pinned to the bottom edge.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 337.dpx())
    }

    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The first inflation is stored in contentView, so a later onCreateView returns that same
        // instance instead of inflating the layout again.
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.m_dialog_confirm_content_scrollable_bottom,
                container,
                false)
        } else if (contentView!!.parent is ViewGroup) {
            // Reuse the cached view after detaching it from its previous parent
            (contentView!!.parent as ViewGroup).removeView(contentView)
        }

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_title).text = title

        view.findViewById<TextView>(R.id.tv_content).apply {
            text = content
            movementMethod =
                ScrollingMovementMethod.getInstance()
        }

        view.findViewById<TextView>(R.id.tv_confirm).apply {
            text = "知道了"
            setOnDebouncedClickListener {
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        LeakCanaryManager.getInstance().watchFragment(this)
    }
}
