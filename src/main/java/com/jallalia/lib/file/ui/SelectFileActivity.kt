/*
 * Lets the user browse folders, pick files and return the picked files with an optional message as
 * the activity result. backList is a stack of folder paths whose last entry is the folder on
 * screen. initUI wires the views, seeds the stack and sets up fileAdapter. initEventAndData lists
 * the top of the stack, a folder tap pushes a path and back pops one. initEventAndData uses
 * fileAdapter and mLoadViewHelper, which are set in initUI, so it must not run before initUI.
 */
package com.jallalia.lib.file.ui

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.bottomOutTransition
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.R
import com.jallalia.lib.file.adapter.FileAdapter
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.bean.SD_ROOT
import com.jallalia.lib.file.listener.MyFileImageListener
import com.jallalia.lib.file.type.DocType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.PdfType
import com.jallalia.lib.file.type.PptType
import com.jallalia.lib.file.type.TxtType
import com.jallalia.lib.file.type.XlsType
import com.jallalia.lib.file.utlis.FileManage
import com.jallalia.lib.file.utlis.FileManageHelp
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_select_file.*

import java.util.ArrayList

class SelectFileActivity : BaseActivity() {
    /**
     * Set in initUI from FileManageHelp with an image loader, and used only to open files that are
     * not one of the five document types; the safe call skips opening while it is null.
     */
    protected var manage: FileManage? = null
    /**
     * id and type are read from the launching intent with non-null casts, so both extras must be
     * present; together with isSuper they only feed the chat head, name and icon shown in the send
     * dialog.
     */
    var id: Long = 0
    var type: Int = 0
    var isSuper = false
    /**
     * Folder navigation stack: the source buttons reset it to one root, folder taps append, and
     * back removes the last entry until one remains.
     */
    private val backList: ArrayList<String> = ArrayList()
    private lateinit var mLoadViewHelper: LoadViewHelper

    /**
     * Computed on first use, with a trailing slash appended to the cache helper's save path.
     */
    private val mwPath: String by lazy { SDCacheHelper.getInstance().saveFilePath + "/" }
    /**
     * This path is built by swapping the package name in this app's external data path, e.g.
     * ".../Android/data/com.jallalia.entry" becomes
     * ".../Android/data/com.tencent.mm/MicroMsg/Download/". If the path does not contain
     * "com.jallalia.entry", it stays under this app's own folder.
     */
    private val wxPath: String by lazy { PathUtils.getExternalAppDataPath().replace("com.jallalia.entry", "com.tencent.mm") + "/MicroMsg/Download/" }

    private lateinit var fileAdapter: FileAdapter
    override fun getContentViewId(): Int = R.layout.activity_select_file

    /**
     * Lists whatever folder is on top of the stack without changing the stack. The adapter always
     * receives the list, so an empty folder also clears the previous rows while the empty view is
     * shown.
     */
    override fun initEventAndData() {
        FileManageUtil.getInstance().getList(getThisFilePath(), { list: ArrayList<FileBean> ->
            if (list.size == 0) {
                mLoadViewHelper.showEmpty()
            } else {
                mLoadViewHelper.restore()
            }
            fileAdapter.setData(list)
        })
    }

    /**
     * Returns null only when the stack is empty; otherwise the last pushed path.
     */
    private fun getThisFilePath(): String? {
        return if (backList.isEmpty()) {
            null
        } else {
            backList[backList.size - 1]
        }
    }

    override fun initUI() {
        super.initUI()
        id = getExtraId(intent) as Long
        type = getExtraType(intent) as Int
        isSuper = getExtraStatus(intent) as Boolean? ?: false
        manage =
            FileManageHelp.getInstance().setImgeLoad(MyFileImageListener())
        initActionBar()
        // Toggles the source menu: a hidden menu is opened, a visible one is closed.
        rl_file_type.setOnClickListener { showTypeSelect(ll_menu.visibility == View.GONE) }
        v_shadow.setOnClickListener { showTypeSelect(false) }
        // Each source button replaces the whole stack with its root, so a back press from that
        // root closes the activity. It then reloads, updates the label and title and closes the
        // menu.
        mw_file.setOnClickListener {
            backList.clear()
            backList.add(mwPath)
            initEventAndData()
            file_type_tv.text = StringUtils.getString(R.string.file_app_file)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_app_file))
            showTypeSelect(false)
        }
        wx_file.setOnClickListener {
            backList.clear()
            backList.add(wxPath)
            initEventAndData()
            file_type_tv.text = StringUtils.getString(R.string.file_wechat_file)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_wechat_file))
            showTypeSelect(false)
        }
        mobile_storage.setOnClickListener {
            backList.clear()
            backList.add(SD_ROOT)
            initEventAndData()
            file_type_tv.text = StringUtils.getString(R.string.file_phone_storage)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_phone_storage))
            showTypeSelect(false)
        }
        fileAdapter = FileAdapter(this)
        // Files are classified by name; text, word-processing, spreadsheet, slide and PDF types
        // open in OpenFileActivity with its menu hidden, and anything else goes to manage. For a
        // folder, its path is pushed only inside the listing callback, so the stack changes when
        // the listing arrives.
        fileAdapter.setItemClickListener { view, fileBean, position ->
            if (fileBean.isFile) {
                val type = FileTypeManage.getInstance().getFileType(fileBean.fileName)
                if (type is TxtType || type is DocType || type is XlsType || type is PptType || type is PdfType) {
                    OpenFileActivity.go(
                        mActivity,
                        file = fileBean, isShowMenu = false
                    )
                } else {
                    manage?.openFile(null, fileBean.filePath, view, this)
                }
            } else {
                FileManageUtil.getInstance().getList(fileBean.filePath, { list: ArrayList<FileBean> ->
                    if (list.size == 0) {
                        mLoadViewHelper.showEmpty()
                    } else {
                        mLoadViewHelper.restore()
                    }
                    backList.add(fileBean.filePath)
                    fileAdapter.setData(list)
                })
            }
        }
        // data is the current selection. With none, sending is disabled and the size line is
        // hidden. Otherwise the count and total size are shown, e.g. three files with originaSize
        // 1000, 2000 and 500 give allSize 3500, which getFileSize formats.
        fileAdapter.setChangeListener { _, data: ArrayList<FileBean> ->
            if (data.size == 0) {
                btn_send.isEnabled = false
                btn_send.text = getString(R.string.txt_send)
                tv_data_size.gone()
            } else {
                btn_send.isEnabled = true
                // The label's second argument is the fixed text "9", not derived from the data.
                btn_send.text = getString(R.string.txt_send_tag, data.size.toString(), "9")
                tv_data_size.visible()
                var allSize = 0L
                data.forEach {
                    allSize += it.originaSize
                }
                tv_data_size.text =
                    StringUtils.getString(
                        R.string.file_selected_size_tag,
                        FileManageUtil.getInstance().getFileSize(allSize).toString()
                    )
            }
        }
        btn_send.setOnClickListener {
            showSendFileDialog()
        }
        // Must be created before initEventAndData runs, since the listing callbacks call showEmpty
        // or restore on it.
        mLoadViewHelper = LoadViewHelper(recyclerView)
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_file,
            getString(R.string.file_no_file_2)
        )
        with(recyclerView) {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            adapter = fileAdapter
        }
        // The first folder listed is wxPath, which matches the title set in initActionBar.
        backList.add(wxPath)
    }


    /**
     * The close icon finishes the activity at once instead of stepping back through the stack.
     */
    fun initActionBar() {
        with(cusActionBar) {
            setTitleText(R.string.file_wechat_file)
            setBackVisibility(true)
            setBackDrawable(R.drawable.icon_close)
            back.setOnClickListener { finish() }
        }
    }


    /**
     * 显示确认发送窗口
     */
    fun showSendFileDialog() {
        // Builds a bottom dialog whose view setup sums the selection, shows the chat head and name
        // for id and type, and caps the message at 5000 characters. Cancel only dismisses. Confirm
        // returns the trimmed message and the selection with RESULT_OK and closes the activity.
        val dialog: BaseNiceDialog =
            NiceDialog().setLayoutId(R.layout.dialog_send_file).setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val headImg = holder.getView(R.id.iv_head) as ImageView
                    val name: TextView = holder.getView(R.id.tv_name) as TextView
                    val contentTv: TextView = holder.getView(R.id.tv_content) as TextView
                    val contentEt: EditText = holder.getView(R.id.et_content) as EditText
                    // The selection is read when the dialog view is set up, and this same list is
                    // what confirm puts into the result.
                    val selectList = fileAdapter.getSelect()
                    var selectSize: Long = 0
                    for (bean in selectList) {
                        selectSize += bean.originaSize
                    }

                    Mloger.e("SelectFileActivity----------------id==>${id} ------type==>${type}")
                    contentEt.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(5000)
                    )

                    // If no chat cache is available the call is skipped and the head and name keep
                    // their layout defaults.
                    AroProviderUtils.getInstance().getIMCache()?.showChatHeadAndName(
                        id,
                        type,
                        headImg,
                        name
                    )
                    AroProviderApi.getIMApi()?.loadGroupSuperIcon(name, isSuper)
                    contentTv.text =
                        getString(
                            R.string.file_select_size_tag, selectList.size.toString(),
                            FileManageUtil.getInstance().getFileSize(selectSize).toString()
                        )
                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismissAllowingStateLoss()
                    }
                    holder.setOnClickListener(R.id.tv_confirm) {
                        // The keyboard is hidden before finishing so it does not stay open over
                        // the previous screen.
                        KeyBoardUtils.hideSoftInput(contentEt)
                        val extraValue = contentEt.text.toString().trim()
                        val intent = Intent()
                        setExtraValue(intent, extraValue)
                        setExtraData(intent, selectList)
                        setResult(Activity.RESULT_OK, intent)
                        ToastUtil.showSendSucceseShort()
                        dialog.dismissAllowingStateLoss()
                        finish()
                    }
                }
            }).setShowBottom(true)
        dialog.show(this@SelectFileActivity)
    }

    /**
     * Opening makes the menu and shadow visible before starting the slide-in. Closing hides the
     * shadow at once but hides the menu only when the slide-out ends, so it stays visible while it
     * animates away.
     */
    private fun showTypeSelect(isShow: Boolean) {
        if (isShow) {
            ll_menu.visible()
            v_shadow.visible()
            val showAnimation =
                AnimationUtils.loadAnimation(mActivity, R.anim.dialog_bottom_in)
            ll_menu.animation = showAnimation
            showAnimation.start()
        } else {
            v_shadow.gone()
            val hideAnimation =
                AnimationUtils.loadAnimation(mActivity, R.anim.dialog_bottom_out)
            hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Hiding here rather than before starting the animation is what lets the
                    // slide-out be seen.
                    ll_menu.gone()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            ll_menu.animation = hideAnimation
            hideAnimation.start()
        }
    }

    /**
     * Drops the stack and tells the adapter to clear before the base class tears down.
     */
    override fun onDestroy() {
        backList.clear()
        fileAdapter.clear()
        super.onDestroy()
    }

    /**
     * Pops one folder and reloads the new top, e.g. [root, root/a, root/a/b] becomes [root,
     * root/a] and lists root/a. With one entry or none left, the default back behaviour closes the
     * activity.
     */
    override fun onBackPressed() {
        if (backList.size <= 1) {
            super.onBackPressed()
        } else {
            backList.removeAt(backList.size - 1)
            initEventAndData()
        }
    }


    /**
     * The bottom-out transition is applied after every finish, whether from the close icon,
     * confirm or the last back press.
     */
    override fun finish() {
        super.finish()
        bottomOutTransition()
    }
}
