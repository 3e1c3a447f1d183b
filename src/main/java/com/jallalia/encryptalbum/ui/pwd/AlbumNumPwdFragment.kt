/*
 * Drives a numeric password pad in one of four modes read from the host listener's curPwdType(): 0
 * enters a password twice and saves it, 1 verifies the old password before the same two-step
 * entry, 2 checks the password, and 3 verifies it before asking the presenter to close the album
 * password. Completed input goes through onInputCompleted to setPwd, changePwd, checkPwd or
 * closePwd. AlbumPwdPresenter does verification and saving and answers through verifyPwdResult,
 * savePwd and closeAlbumPwd. The listener holds the verified flag that most branches read, while
 * mInputCount, mTempPwd, mRealPwd and beforeErrorTempText keep this fragment's state between
 * entries.
 */
package com.jallalia.encryptalbum.ui.pwd

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.impl.PwdChangeListener
import com.jallalia.encryptalbum.presenter.AlbumPwdContract
import com.jallalia.encryptalbum.presenter.AlbumPwdPresenter
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.pwd.NumberPwdView
import kotlinx.android.synthetic.main.fragment_album_num_pwd.view.*

@RequiresPresenter(AlbumPwdPresenter::class)
class AlbumNumPwdFragment : BaseMVPFragment<AlbumPwdPresenter>(),
    AlbumPwdContract.View {

    // Set only in onAttach when the host context implements PwdChangeListener; while it is null
    // every ?. call on it is skipped and isPwdVerified reports false.
    var mPwdChangeListener: PwdChangeListener? = null
    // Limit compared against mInputCount; once the count reaches it, checkPwd, closePwd and
    // changePwd call forgetPwd instead of verifying.
    val MAX_TRY_COUNT = 5
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PwdChangeListener)
            mPwdChangeListener = context
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_album_num_pwd
    }

    override fun initUI() {
        super.initUI()
        // The mode is cached here for the hint setup and for the failure branch of
        // verifyPwdResult; the other paths ask the listener again each time.
        mCurPwdType = mPwdChangeListener?.curPwdType()
        when {
            mCurPwdType == 0 -> {
                getView()?.tvInputHint?.text = getString(R.string.album_pwd_input)
                getView()?.tvUseGesturePwd?.visibility = View.GONE
            }
            mCurPwdType == 1 -> {
                // In mode 1 the hints depend on the verified flag: once verified the normal input
                // hint is shown, otherwise the original password is requested and the link shows
                // the forgot-password text.
                if (isPwdVerified()) {
                    getView()?.tvInputHint?.text = getString(R.string.album_pwd_input)
                } else {
                    getView()?.tvInputHint?.text = getString(R.string.album_num_pwd_input_original)
                    getView()?.tvUseGesturePwd?.text = getString(R.string.txt_forget_pwd)
                }
            }
            mCurPwdType == 3 -> {
                getView()?.tvInputHint?.text = getString(R.string.album_num_pwd_input_original)
                getView()?.tvUseGesturePwd?.text = getString(R.string.txt_forget_pwd)
            }
            mCurPwdType == 2 -> {
                getView()?.tvUseGesturePwd?.text = getString(R.string.txt_forget_pwd)
                getView()?.tvInputHint?.text = getString(R.string.album_pwd_input)
            }

        }
        // Starts from the stored try count that onPwdInputError writes, so earlier mistakes still
        // count toward MAX_TRY_COUNT.
        mInputCount = EncryptAlbumUtils.pwdTryCount()
    }

    override fun initViewClick() {
        super.initViewClick()
        // The link switches to the gesture password only when verified or in mode 0; in every
        // other state it calls forgetPwd, matching the text initUI gives it.
        getView()?.tvUseGesturePwd?.setOnClickListener {
            if (isPwdVerified() || mPwdChangeListener?.curPwdType() == 0) {
                mPwdChangeListener?.useGesturePwd()
            } else {
                mPwdChangeListener?.forgetPwd()
            }

        }
        getView()?.numberPwdView?.setOnPwdCompleteListener(object : NumberPwdView.InputListener {
            override fun onInputStart() {
                // Restores the hint saved by showErrorHint as soon as typing restarts.
                hideErrorHint()
            }

            override fun onInputCompleted(text: String) {
                // Each mode has its own handler; a null mode, as with no listener, matches no
                // branch and the input is ignored.
                when (mPwdChangeListener?.curPwdType()) {
                    0 -> {
                        setPwd(text)
                    }
                    1 -> {
                        if (isPwdVerified()) {
                            /*原数字密码已验证*/
                            setPwd(text)
                        } else {
                            //转换前验证密码
                            changePwd(text)
                        }
                    }
                    3 -> {
                        closePwd(text)
                    }
                    2 -> {
                        checkPwd(text)
                    }
                }
            }
        })
    }

    private fun isPwdVerified(): Boolean {
        return mPwdChangeListener?.isPwdVerified() ?: false
    }

    // The count is checked before contacting the presenter, so after MAX_TRY_COUNT recorded
    // mistakes no further verification is sent; the result arrives in verifyPwdResult.
    private fun checkPwd(password: String) {
        if (mInputCount >= MAX_TRY_COUNT) {
            mPwdChangeListener?.forgetPwd()
            return
        }
        LogUtil.d(mInputCount.toString())
        if (!isPwdVerified()) {
            presenter.verifyPwd(pwd = password)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    var mInputCount = 0
    // Presenter callback after verifyPwd. A mistakeCount of -1 only clears the pad and keeps the
    // count and hints; any other value replaces mInputCount before the result is handled.
    override fun verifyPwdResult(success: Boolean, mistakeCount: Int) {
        if (mistakeCount == -1) {
            getView()?.numberPwdView?.clearInput()
            return
        }
        this.mInputCount = mistakeCount

        if (success) {
            when (mPwdChangeListener?.curPwdType()) {
                1 -> {
                    if (isPwdVerified()) {
                        /*原数字密码已验证*/
                        mTempPwd = ""
                        val errorHint = getString(R.string.album_pwd_inconsistent_reinput_please)
                        showErrorHint(errorHint)
                    } else {
                        // Clearing the saved hint keeps the next onInputStart from restoring text
                        // from the old-password step.
                        beforeErrorTempText = ""
                        getView()?.tvInputHint?.text = getString(R.string.album_pwd_input)
                        getView()?.tvUseGesturePwd?.text = ""
                        onPwdInputCorrect()
                    }
                }
                // In mode 3 a correct password leads to the presenter's closeAlbumPwd, whose
                // result comes back through the closeAlbumPwd override.
                3 -> presenter.closeAlbumPwd()
                else -> {
                    onPwdInputCorrect()
                    getView()?.numberPwdView?.clearInput()
                }
            }
        } else { //校验未成功
            // Uses the mode cached in initUI rather than a fresh curPwdType() call.
            if (mCurPwdType == 1 && isPwdVerified()) {
                /*原数字密码已验证*/
                getView()?.tvInputHint?.text = getString(R.string.album_pwd_reinput)
                getView()?.tvUseGesturePwd?.visibility = View.GONE
            } else {
                onPwdInputError()
                getView()?.numberPwdView?.clearInput()
            }

        }

    }

    // On failure only the pad is cleared; mTempPwd still holds the first entry, so the next entry
    // is compared against it again.
    override fun savePwd(success: Boolean) {
        if (success) {
            mPwdChangeListener?.setPwdSuccess()
        } else {
            getView()?.numberPwdView?.clearInput()
        }
    }

    override fun closeAlbumPwd(success: Boolean) {
        if (success) {
            // success is true in this branch, so this marks the password as verified on the
            // listener.
            mPwdChangeListener?.setPwdVerified(success)
        } else {
            getView()?.numberPwdView?.clearInput()
        }
    }


    private var mTempPwd = ""
    private var mCurPwdType: Int? = 0
    // Two-step entry: the first input is kept in mTempPwd and the second must match it. Example in
    // mode 0: 1234 is stored and the hint asks to re-enter; 1243 shows the mismatch error and
    // keeps 1234; 1234 again calls saveNumberPwd.
    private fun setPwd(password: String) {
        if (mTempPwd.isEmpty()) {
            mTempPwd = password

            if (isPwdVerified()) { //旧数字密码已验证
                // In mode 1 a first entry equal to mRealPwd, the old password recorded by
                // changePwd, is rejected and mTempPwd is reset so the first step starts over.
                if (mPwdChangeListener?.curPwdType() == 1 && mRealPwd == mTempPwd) {/*输入重复性错误*/
                    mTempPwd = ""
                    val errorHint = getString(R.string.album_pwd_inconsistent_reinput_please)
                    val nextHint = getString(R.string.album_pwd_input)
                    showErrorHint(errorHint, nextHint)
                } else {
                    getView()?.tvInputHint?.text = getString(R.string.album_pwd_reinput)
                    getView()?.tvUseGesturePwd?.visibility = View.GONE
                }
            } else {
                getView()?.tvInputHint?.text = getString(R.string.album_pwd_reinput)
                getView()?.tvUseGesturePwd?.visibility = View.GONE

            }

        } else {
            // A mismatch keeps mTempPwd, so only the confirmation has to be typed again.
            if (mTempPwd != password) {
                val errorHint = getString(R.string.album_pwd_atypism_reinput_please)
                val nextHint = getString(R.string.album_pwd_reinput)
                showErrorHint(errorHint, nextHint)
            } else {
                saveNumberPwd()
            }
        }
        // Runs on every path so the pad is empty for the next entry.
        getView()?.numberPwdView?.clearInput()
    }

    private fun closePwd(password: String) {
        if (mInputCount >= MAX_TRY_COUNT) {
            mPwdChangeListener?.forgetPwd()
            return
        }
        if (!isPwdVerified()) {
            presenter.verifyPwd(pwd = password)
        }
    }

    private fun changePwd(password: String) {
        if (mInputCount >= MAX_TRY_COUNT) {
            mPwdChangeListener?.forgetPwd()
            return
        }
        // Recorded before verification so setPwd can later reject a new password identical to this
        // one.
        mRealPwd = password
        if (!isPwdVerified()) {
            presenter.verifyPwd(pwd = password)
            getView()?.numberPwdView?.clearInput()
        }
    }

    private fun onPwdInputCorrect() {
        mPwdChangeListener?.setPwdVerified(true)
    }

    // Below the limit the count is persisted and the remaining tries are shown, e.g. mInputCount 2
    // gives 5 - 2 = 3; at the limit the listener's setPwdInvalid is called instead.
    private fun onPwdInputError() {
        if (mInputCount >= MAX_TRY_COUNT) {
            mPwdChangeListener?.setPwdInvalid()
        } else {
            EncryptAlbumUtils.setPwdTryCount(mInputCount)
            val errorHint =
                getString(R.string.album_pwd_error_reinput_count, (MAX_TRY_COUNT - mInputCount).toString())
            showErrorHint(errorHint)
        }
    }

    private var beforeErrorTempText: String = ""
    // Saves the text hideErrorHint will restore: nextHint when given, otherwise the hint shown
    // before the error. The error then replaces the hint in red and the pad is flagged as wrong.
    private fun showErrorHint(error: String, nextHint: String = "") {
        LogUtil.d("$error $nextHint")
        if (nextHint.isEmpty()) {
            beforeErrorTempText = getView()?.tvInputHint?.text.toString().trim()
        } else {
            beforeErrorTempText = nextHint
        }
        getView()?.tvInputHint?.text = error
        getView()?.tvInputHint?.setTextColor(ContextCompat.getColor(mActivity, R.color.red_f76666))
        getView()?.numberPwdView?.setPwdError(true)
    }

    private fun hideErrorHint() {
        // Nothing is restored while no text was saved, so the hint keeps its current text and
        // color.
        if (beforeErrorTempText.isNotEmpty()) {
            getView()?.tvInputHint?.text = beforeErrorTempText
            getView()?.tvInputHint?.setTextColor(ContextCompat.getColor(mActivity, R.color.theme_text_color))
        }
    }

    // Old password as typed in changePwd; setPwd compares the first new entry against it.
    private var mRealPwd = ""

    private fun saveNumberPwd() {
        presenter.saveNumberPwd(pwd = mTempPwd)
    }

    private fun checkPwdInputCount() {
        if (mInputCount >= MAX_TRY_COUNT) {
            mPwdChangeListener?.forgetPwd()
        }
    }

    override fun initEventAndData() {

    }
}
