/*
 * Runs a voice-message panel that shows one of three fragments (record, translate, edit) at a time
 * inside the fl_record container, chosen by viewStatus. show() starts recording. Each fragment
 * gets this view as its listener, so their callbacks land here, update viewStatus and then call
 * changeStatus() to swap the visible fragment. hide() resets everything to normal and brings the
 * floating window back. The host must forward keyboard changes through onKeyboardPop, because
 * cancel and endEdit leave the final fragment swap to the keyboard-closed callback.
 */
package com.jallalia.module.im.widget.chat

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.jallalia.im.basic.enums.status.RecordVoiceStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.VoiceEditFragment
import com.jallalia.module.im.ui.chat.VoiceRecordFragment
import com.jallalia.module.im.ui.chat.VoiceTranslateFragment
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.utlis.KeyBoardUtils

class VoiceRecordView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), IAction, IEdit, ISend {
    private lateinit var mFragmentManager: FragmentManager
    private var recordFragment: VoiceRecordFragment? = null
    private var translateFragment: VoiceTranslateFragment? = null
    private var editFragment: VoiceEditFragment? = null
    private var mSender: ISend? = null
    private var mChatView: ChatView? = null
    /**
     * Only recording, translation and editting have their own branch in changeStatus; normal and
     * any other value hide every fragment.
     */
    private var viewStatus: RecordVoiceStatus = RecordVoiceStatus.normal
    /**
     * Holds kh while the keyboard is reported open and 0 otherwise; nothing in this class reads
     * it.
     */
    var keyboardHeight = 0
    /**
     * Last keyboard state passed to onKeyboardPop; cancel and endEdit check it to decide whether
     * to switch fragments now or wait for the keyboard to close.
     */
    var isPop = false

    fun getStatus(): RecordVoiceStatus {
        return viewStatus
    }

    fun setChatListener(chatView: ChatView) {
        this.mChatView = chatView
    }

    fun setSender(sender: ISend) {
        this.mSender = sender
    }

    override fun sendText(txt: String) {
        // hide(true) runs before forwarding, so in translation or editting the translate
        // fragment's delete() is called first; sendVoice uses hide(false) and skips that.
        hide(true)
        mSender?.sendText(txt)
    }

    override fun sendVoice(duration: Long, path: String, txt: String) {
        hide(false)
        mSender?.sendVoice(duration, path, txt)
    }

    /**
     * Auto-close task posted 3000 ms after action(); hide removes every pending copy so it cannot
     * fire after a manual close.
     */
    var runnable = Runnable {
        hide(false)
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_voice_record, this)
        // Throws ClassCastException unless the view is inflated with an AppCompatActivity context.
        mFragmentManager = (context as AppCompatActivity).supportFragmentManager
    }

    private fun initRecordFragment() {
        if (recordFragment == null) {
            // Looks up by tag first so a fragment the FragmentManager already holds is reused
            // rather than added a second time; a new one is added and hidden in the same
            // transaction.
            recordFragment = mFragmentManager.findFragmentByTag("recordFragment") as VoiceRecordFragment?
            val transaction = mFragmentManager.beginTransaction()
            if (recordFragment == null) {
                recordFragment = VoiceRecordFragment()
                transaction.add(findViewById<FrameLayout>(R.id.fl_record).id, recordFragment!!, "recordFragment")
            }
            // The listener is set on both a found and a newly created instance.
            recordFragment?.setOnAction(this)
            transaction.hide(recordFragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    private fun initTranslateFragment() {
        if (translateFragment == null) {
            translateFragment = mFragmentManager.findFragmentByTag("translateFragment") as VoiceTranslateFragment?
            val transaction = mFragmentManager.beginTransaction()
            if (translateFragment == null) {
                translateFragment = VoiceTranslateFragment()
                transaction.add(findViewById<FrameLayout>(R.id.fl_record).id, translateFragment!!, "translateFragment")
            }
            translateFragment?.setEdit(this)
            translateFragment?.setSender(this)
            transaction.hide(translateFragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    private fun initEditFragment() {
        if (editFragment == null) {
            editFragment = mFragmentManager.findFragmentByTag("editFragment") as VoiceEditFragment?
            val transaction = mFragmentManager.beginTransaction()
            if (editFragment == null) {
                editFragment = VoiceEditFragment()
                transaction.add(findViewById<FrameLayout>(R.id.fl_record).id, editFragment!!, "editFragment")
            }
            editFragment?.setEdit(this)
            transaction.hide(editFragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Companion view made visible by show() and gone by hide(); stays null until the first show().
     */
    var view: View? = null

    fun show(view: View) {
        FloatWindowManager.removeSmallWindow()
        mSender?.startRecord()
        this.visible()
        view.visible()
        this.view = view
        viewStatus = RecordVoiceStatus.recording
        changeStatus()
        // The record fragment was created by changeStatus just above, so this call also reaches it
        // on the first show.
        recordFragment?.startSendVoice(true, false)
    }

    /**
     * delete decides whether a translation or edit in progress is discarded through
     * translateFragment.delete().
     */
    fun hide(delete: Boolean) {
        removeCallbacks(runnable)
        AppAudioPlayer.instance.stop()
        mSender?.releaseFocus()
        mChatView?.startEnter()
        // One-shot listener that calls changeStatus after the layout pass caused by gone(); by
        // then viewStatus is normal, so all fragments get hidden.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                changeStatus()
            }
        })
        this.gone()
        view?.gone()
        if (viewStatus == RecordVoiceStatus.recording) {
            recordFragment?.setCancel()
        }
        if (delete && (viewStatus == RecordVoiceStatus.translation || viewStatus == RecordVoiceStatus.editting)) {
            translateFragment?.delete()
        }
        // Must be reset after the status checks above but before the deferred layout callback
        // runs.
        viewStatus = RecordVoiceStatus.normal
        FloatWindowManager.initFloat()
    }

    override fun startRecord() {

    }

    override fun action() {
        // Repeated calls queue several copies; the first to run hides the panel and clears the
        // rest.
        postDelayed(runnable, 3000)
    }

    /**
     * txt is not used; changeStatus creates the translate fragment before setTranslateSource, so
     * the call is not skipped on first use.
     */
    override fun complete(duration: Long, filePath: String, txt: String) {
        viewStatus = RecordVoiceStatus.translation
        changeStatus()
        translateFragment?.setTranslateSource(duration, filePath)
    }

    override fun cancelRecord() {
        hide(false)
    }

    override fun cancel() {
        // With the keyboard open, only the keyboard is hidden; onKeyboardPop(false) later sees
        // translation and runs changeStatus.
        viewStatus = RecordVoiceStatus.translation
        if (isPop) {
            hideKeyboard()
        } else {
            changeStatus()
        }
    }

    override fun close() {
        hide(true)
    }

    override fun startEdit(duration: Long, txt: String) {
        viewStatus = RecordVoiceStatus.editting
        changeStatus()
        // The edit fragment already exists here because changeStatus created it; the keyboard
        // request is delayed 100 ms on the EditText.
        showKeyboard()
        editFragment?.setDataSouce(duration, txt)
    }

    override fun endEdit(content: String) {
        // Same deferral as cancel(): the content is pushed to the translate fragment now, while
        // the visible swap waits for the keyboard to close if it is open.
        viewStatus = RecordVoiceStatus.translation
        hideKeyboard()
        if (!isPop) {
            changeStatus()
        }
        translateFragment?.setContent(content)
    }

    override fun releaseFocus() {
    }

    /**
     * Each branch creates only the fragment it shows and hides the others that already exist. The
     * creating transaction is committed before this one, so show runs after add.
     */
    private fun changeStatus() {
        val transaction = mFragmentManager.beginTransaction()
        when (viewStatus) {
            RecordVoiceStatus.recording -> {
                this.initRecordFragment()
                if (recordFragment != null) {
                    transaction.show(recordFragment!!)
                }
                if (translateFragment != null) {
                    transaction.hide(translateFragment!!)
                }
                if (editFragment != null) {
                    transaction.hide(editFragment!!)
                }
            }
            RecordVoiceStatus.translation -> {
                this.initTranslateFragment()
                if (recordFragment != null) {
                    transaction.hide(recordFragment!!)
                }
                if (translateFragment != null) {
                    transaction.show(translateFragment!!)
                }
                if (editFragment != null) {
                    transaction.hide(editFragment!!)
                }
            }
            RecordVoiceStatus.editting -> {
                this.initEditFragment()
                if (recordFragment != null) {
                    transaction.hide(recordFragment!!)
                }
                if (translateFragment != null) {
                    transaction.hide(translateFragment!!)
                }
                if (editFragment != null) {
                    transaction.show(editFragment!!)
                }
            }
            else -> {
                if (recordFragment != null) {
                    transaction.hide(recordFragment!!)
                }
                if (translateFragment != null) {
                    transaction.hide(translateFragment!!)
                }
                if (editFragment != null) {
                    transaction.hide(editFragment!!)
                }
            }
        }
        transaction.commitAllowingStateLoss()

        // Asks the chat view to re-enter after 100 ms, only for translation and recording.
        if (viewStatus == RecordVoiceStatus.translation || viewStatus == RecordVoiceStatus.recording) {
            this.postDelayed({ mChatView?.startEnter() }, 100)
        }
    }

    private fun showKeyboard() {
        editFragment?.getEdittext()?.also { editText ->
            editText.postDelayed({ KeyBoardUtils.showSoftInput(editText) }, 100)
        }
    }

    /**
     * Does nothing when the edit fragment or its EditText is missing, including the root resize.
     */
    private fun hideKeyboard() {
        editFragment?.getEdittext()?.also { editText ->
            // Fit the root content view to the visible window frame
            (context as Activity).findViewById<View>(android.R.id.content).let { view ->
                (view as? ViewGroup)?.getChildAt(0)?.also { layout ->
                    val r = Rect()
                    val params = layout.layoutParams
                    layout.getWindowVisibleDisplayFrame(r)
                    // r.bottom is the bottom of the visible window area; on a 2200 px window with
                    // an 800 px keyboard it is about 1400, so the root child is set to 1400 px
                    // tall.
                    params.height = r.bottom
                    layout.layoutParams = params
                }
            }
            KeyBoardUtils.hideSoftInput(editText)
        }
    }

    /**
     * Both branches resize the root child to the current visible frame; closing with status
     * translation completes a switch that cancel or endEdit deferred.
     */
    fun onKeyboardPop(isPop: Boolean, kh: Int) {
        this.isPop = isPop
        if (isPop) {
            mChatView?.startEnter()
            (context as Activity).findViewById<View>(android.R.id.content).let { view ->
                (view as? ViewGroup)?.getChildAt(0)?.also { layout ->
                    val r = Rect()
                    val params = layout.layoutParams
                    layout.getWindowVisibleDisplayFrame(r)
                    params.height = r.bottom
                    layout.layoutParams = params
                }
            }
        } else {
            (context as Activity).findViewById<View>(android.R.id.content).let { view ->
                (view as? ViewGroup)?.getChildAt(0)?.also { layout ->
                    val r = Rect()
                    val params = layout.layoutParams
                    layout.getWindowVisibleDisplayFrame(r)
                    params.height = r.bottom
                    layout.layoutParams = params
                }
            }
            if (viewStatus == RecordVoiceStatus.translation) {
                changeStatus()
            }
        }
        keyboardHeight = if (isPop) kh else 0
    }

    /**
     * Only an active recording is ended when the host pauses; other states are left as they are.
     */
    fun onPause() {
        if (viewStatus == RecordVoiceStatus.recording) {
            recordFragment?.endSendVoice()
        }
    }
}
