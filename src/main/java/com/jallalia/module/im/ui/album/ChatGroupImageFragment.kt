/*
 * Shows a group chat's album as a grid of images, three per row, grouped by album under sticky
 * headers, and adds a select mode for forwarding, saving or deleting several images at once. The
 * group id comes from the navigation args, and the list is loaded through the activity-scoped view
 * model; each emission of photoDatas refills mDatas in place and then notifies the adapter. The
 * adapter's picker holds the current selection, and the forward, save and delete actions all read
 * from it. Uploading starts with uploadCheck; a 200 state opens the image picker, and the picked
 * files are stored in the view model before navigating to the upload screen. EventBus events
 * remove deleted images or trigger a reload.
 */
package com.jallalia.module.im.ui.album

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatGroupImageAdapter
import com.jallalia.module.im.widget.CusRecyclerView
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.AlbumPicker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("NotifyDataSetChanged")
class ChatGroupImageFragment : BaseFragment() {
    /**
     * Album groups, each holding its images. The list is only cleared, refilled or trimmed and
     * never reassigned, so the adapter and GroupImgPagerActivity keep receiving this same
     * instance.
     */
    private val mDatas: MutableList<BeanGroupAlbum> = mutableListOf()
    private lateinit var mAdapter: ChatGroupImageAdapter
    private val args: ChatGroupImageFragmentArgs by navArgs()
    /**
     * Set from args.groupId in initUI and stays 0 before then. Every view-model call and
     * permission check uses it as the group id.
     */
    var mChatId: Long = 0L
    /**
     * Scoped to the host activity, so other fragments of that activity share this instance. That
     * is how the photos passed to addSelectPhoto before navigating stay reachable from the upload
     * screen.
     */
    internal val mViewModel: ChatGroupImageViewModel by activityViewModels()
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int = R.layout.fragment_chat_group_image

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The subscription lasts from attach to detach, which includes times when no view exists.
        // Handlers reach views only through view?, so during those times their view updates do
        // nothing.
        EventBusUtils.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusUtils.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, for example after coming back from the upload
        // fragment or the image pager.
        mViewModel.setUploadState()
    }

    override fun initUI() {
        super.initUI()
        mChatId = args.groupId
        mAdapter = ChatGroupImageAdapter(getMActivity(), mDatas)
        mLoadViewHelper = LoadViewHelper(requireView().findViewById<StickyHeaderLayout>(R.id.sticky_layout))
        // The empty state is drawn over the sticky layout and is toggled with showEmpty and
        // restore when data arrives.
        mLoadViewHelper.setImageEmpty(R.drawable.grouo_no_photo, getString(R.string.im_no_group_album_img))

        val manager = GroupedGridLayoutManager(requireContext(), 3, mAdapter)
        view?.findViewById<CusRecyclerView>(R.id.recyclerView)?.layoutManager = manager
        view?.findViewById<CusRecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // Starts the first load; the result comes back through photoDatas, which is observed in
        // initEventAndData.
        mViewModel.albumList(mChatId)
        mAdapter.setItemClickListener { bean, view ->
            GroupImgPagerActivity.go(getMActivity(), mChatId, bean, mDatas, view)
        }
        // isSelect receives the running count of selected images for the title. select(true)
        // enters select mode with a zero-count title, and select(false) restores the normal title
        // and menu.
        mAdapter.setCallBack(object : ChatGroupImageAdapter.AlbumCallBack {
            override fun isSelect(select: Int) {
                view?.findViewById<CusActionBar>(R.id.cusActionBar)
                    ?.setTitleText(getString(R.string.im_has_select_x_img, select))
            }

            override fun select(isSelect: Boolean) {
                if (isSelect) {
                    view?.findViewById<CusActionBar>(R.id.cusActionBar)
                        ?.setTitleText(getString(R.string.im_has_select_0_img))
                    showSelect()
                    toSelect()
                } else {
                    showNormal()
                    view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setTitleText(getString(R.string.im_group_album))
                }
            }
        })
        // Uploading needs album operation rights in the group and then the runtime album
        // permission. Without the rights, the button is hidden after the toast, so the denial is
        // shown only once.
        view?.findViewById<ImageView>(R.id.fl_add)?.setOnClickListener {
            if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
                PermissionHelper.requestAlbumPermission {
                    mViewModel.uploadCheck(mChatId)
                }
            } else {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                view?.findViewById<ImageView>(R.id.fl_add)?.gone()
            }
        }
        // Leaves select mode and restores the back icon, title and button labels that toSelect
        // replaced.
        view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            mAdapter.setSelect(false)
            view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setBackDrawable(R.drawable.nav_icon_back_black)
            view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setBackText("")
            view?.findViewById<AppCompatTextView>(R.id.tv_select)?.text = getString(R.string.im_batch_select)
            view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setTitleText(getString(R.string.im_group_album))
            view?.findViewById<TextView>(R.id.tv_cancel)?.text = ""
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_select)?.setOnClickListener {
            // The same button both enters select mode and selects all; changeMenuVisible decides
            // which.
            changeMenuVisible()
        }
        view?.findViewById<TextView>(R.id.iv_share)?.setOnClickListener {
            val isSelect = isSelectPhoto()
            if (!isSelect) {
                return@setOnClickListener
            }
            // Sharing is capped at 12 images: 13 selected shows the toast, while 12 go on to
            // forward.
            if (mAdapter.getPicker().size > 12) {
                val string = getString(R.string.im_most_12_once_time)
                ToastUtil.showShort(string)
            } else {
                forward()
            }
        }
        view?.findViewById<TextView>(R.id.iv_save)?.setOnClickListener {
            val isSelect = isSelectPhoto()
            if (!isSelect) {
                return@setOnClickListener
            }
            // Saving needs only a non-empty selection; no group permission is checked.
            AlbumUtils.save(requireContext(), mAdapter.getPicker())
        }
        view?.findViewById<TextView>(R.id.iv_delete)?.setOnClickListener {
            // Rights are checked again at click time because they can change while the screen is
            // open; if they are lost, the delete button is hidden.
            if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
                val isSelect = isSelectPhoto()
                if (!isSelect) {
                    return@setOnClickListener
                }
                delMsg()
            } else {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                view?.findViewById<TextView>(R.id.iv_delete)?.gone()
            }
        }
    }

    private fun isSelectPhoto(): Boolean {
        // Shows a toast and returns false when nothing is selected, so each caller can simply
        // return.
        return if (mAdapter.getPicker().size <= 0) {
            val string = getString(R.string.im_please_select_img_first)
            ToastUtil.showShort(string)
            false
        } else {
            true
        }
    }

    override fun initEventAndData() {

        observe(mViewModel.uploadState) {
            // 200 opens the picker and 402 closes the whole activity; any other value is ignored.
            if (it == 200) {
                openAlbum()
            } else if (it == 402) {
                getMActivity().finish()
            }
        }
        observe(mViewModel.forwardState) {
            if (it == 200) {
                // The dialog reads the picker at the moment the state arrives, so it uses whatever
                // is selected then.
                AlbumUtils.showForwarDialog(requireContext(), mAdapter.getPicker())
            } else if (it == 402) {
                // A 402 reloads the album list instead of opening the dialog.
                mViewModel.albumList(mChatId)
            }
        }
        // A null or empty result clears the data and shows the empty view. A non-empty result
        // replaces the data and leaves select mode.
        observe(mViewModel.photoDatas) {
            if (it.isNullOrEmpty()) {
                mDatas.clear()
                mAdapter.clear()
                mAdapter.setSelect(false)
                mAdapter.notifyDataSetChanged()
                mLoadViewHelper.showEmpty()
                showNormal()
            } else {
                mLoadViewHelper.restore()
                mDatas.clear()
                mDatas.addAll(it)
                mAdapter.clear()
                mAdapter.setSelect(false)
                mAdapter.notifyDataSetChanged()
            }
            // With no data the batch button gets an empty label, leaving nothing to tap.
            view?.findViewById<AppCompatTextView>(R.id.tv_select)?.text =
                if (mDatas.isEmpty()) {
                    ""
                } else {
                    getString(R.string.im_batch_oper)
                }
        }
        observe(mViewModel.deleteState) {
            // deleteState carries the deleted images; notifyItemDel is called with isSelect
            // defaulting to true, so select mode stays on if any albums remain.
            notifyItemDel(it)
        }
        observe(mViewModel.uploadStatus) {
            // StartUpload shows the pending count, and FinishUpload hides it and reloads the list;
            // other states change nothing.
            when (it) {
                is ChatGroupImageViewModel.UploadStatus.StartUpload -> {
                    view?.findViewById<AppCompatTextView>(R.id.tv_upload_count)?.visible()
                    view?.findViewById<AppCompatTextView>(R.id.tv_upload_count)?.text = it.count.toString()
                }

                ChatGroupImageViewModel.UploadStatus.FinishUpload -> {
                    view?.findViewById<AppCompatTextView>(R.id.tv_upload_count)?.gone()
                    mViewModel.albumList(mChatId)
                }

                else -> {}
            }
        }
    }

    private fun openAlbum() {
        // Lets the user pick 1 to 12 images, GIFs included, with compression and preview. Request
        // code 273 is matched in onActivityResult.
        AlbumPicker.Builder(this)
            .enableCompress(true)
            .isGif(true)
            .minNum(1)
            .maxNum(12)
            .enablePreview(true)
            .isGif(true)
            .requestCode(273)
            .pick()
    }

    /**
     * Removes the given images from every album, then drops albums left empty. For example, albums
     * A[a,b] and B[c] with picks [c] leave only A[a,b]. If no album remains, the screen falls back
     * to normal mode with the empty view; otherwise the picks are also removed from the selection.
     * An empty or null list does nothing.
     */
    private fun notifyItemDel(picks: MutableList<BeanImg>, isSelect: Boolean = true) {
        if (!picks.isNullOrEmpty()) {
            for (item in mDatas) {
                // Matching relies on BeanImg equality, because contains compares the picks with
                // each album's images.
                item.images.removeAll { picks.contains(it) }
            }
            // filter builds a separate list first, so removeAll never changes mDatas while it is
            // being iterated.
            mDatas.removeAll(mDatas.filter { it.images.isEmpty() })
            if (mDatas.isEmpty()) {
                mLoadViewHelper.showEmpty()
                showNormal()
                mAdapter.getPicker().clear()
                mAdapter.setSelect(false)
                view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setBackDrawable(R.drawable.nav_icon_back_black)
                view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setBackText("")
                view?.findViewById<AppCompatTextView>(R.id.tv_select)?.text = ""
                view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setTitleText(getString(R.string.im_group_album))
                view?.findViewById<TextView>(R.id.tv_cancel)?.text = ""
            } else {
                mAdapter.getPicker().removeAll(picks)
                mAdapter.notifyDataSetChanged()
                if (isSelect) {
                    view?.findViewById<LinearLayout>(R.id.ll_menu)?.visible()
                    mAdapter.setSelect(true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDelEvent(event: EventAlbumDel) {
        // isSelect is false, so the menu and select mode are left as they are unless every album
        // becomes empty.
        notifyItemDel(event.list, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumRefreshEvent(event: EventAlbumRefresh) {
        mViewModel.albumList(mChatId)
    }

    private fun showNormal() {
        view?.findViewById<LinearLayout>(R.id.ll_menu)?.gone()
        view?.findViewById<ImageView>(R.id.fl_add)?.visible()
        // Without album operation rights, the add button is hidden again right after being shown.
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
            view?.findViewById<ImageView>(R.id.fl_add)?.gone()
        }
    }

    private fun showSelect() {
        view?.findViewById<LinearLayout>(R.id.ll_menu)?.visible()
        view?.findViewById<ImageView>(R.id.fl_add)?.gone()
        // The delete action appears in the menu only for users with album operation rights.
        if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
            view?.findViewById<TextView>(R.id.iv_delete)?.visible()
        } else {
            view?.findViewById<TextView>(R.id.iv_delete)?.gone()
        }
    }

    private fun changeMenuVisible() {
        // The menu's visibility serves as the select-mode flag: visible means select all, hidden
        // means enter select mode.
        if (view?.findViewById<LinearLayout>(R.id.ll_menu)?.visibility == View.VISIBLE) {
            mAdapter.addAll()
        } else {
            toSelect()
            showSelect()
            mAdapter.setSelect(true)
        }
    }

    private fun toSelect() {
        // Passing 0 clears the back icon, and the cancel text takes its place.
        view?.findViewById<CusActionBar>(R.id.cusActionBar)?.setBackDrawable(0)
        view?.findViewById<TextView>(R.id.tv_cancel)?.visible()
        view?.findViewById<TextView>(R.id.tv_cancel)?.text = getString(R.string.txt_cancel)
        view?.findViewById<AppCompatTextView>(R.id.tv_select)?.text = getString(R.string.txt_all_select)
    }

    private fun forward() {
        val picker = mAdapter.getPicker()
        val albumIds = mutableSetOf<Long>()
        // Collects the album ids that hold each selected image; the set removes duplicates, and an
        // image found in no album adds no id. The outcome of checkPhotosExist arrives through
        // forwardState.
        picker.forEach { beanImg ->
            mDatas.find { it.images.contains(beanImg) }?.let { album ->
                albumIds.add(album.albumId)
            }
        }
        val imgIds = picker.map { it.id }
        mViewModel.checkPhotosExist(mChatId, albumIds, imgIds)
    }

    private fun delMsg() {
        val picker = mAdapter.getPicker()
        val albumIds = mutableSetOf<Long>()
        picker.forEach { beanImg ->
            mDatas.find { it.images.contains(beanImg) }?.let { album ->
                albumIds.add(album.albumId)
            }
        }
        // Owners and managers may delete any image. Other members may delete only when every album
        // touched belongs to them: with albumIds {1,2}, where they own only album 1, they get the
        // toast.
        if (checkAuthority()) {
            showConfirmDialog(picker, albumIds)
        } else {
            val userId = UserInfoUtils.getInstance().userId
            // A null current user id matches no album, so ids is empty and the check fails for any
            // non-empty selection.
            val ids = mDatas.filter { userId?.let { id -> it.userId == id } ?: false }.map { it.albumId }
            if (ids.containsAll(albumIds)) {
                showConfirmDialog(picker, albumIds)
            } else {
                val string = getString(R.string.im_only_allow_delete_you_upload_img)
                ToastUtil.showShort(string)
            }
        }
    }

    private fun showConfirmDialog(picks: MutableList<BeanImg>, headList: MutableSet<Long>) {
        ConfirmCancelDialog()
            .setTitle(getString(R.string.im_delete_hint_content))
            .setConfirmListener {
                val imgIds = picks.map { it.id }
                // Deletion starts only after confirmation; the deleted list later returns through
                // deleteState.
                mViewModel.deleteAlbum(mChatId, picks, headList, imgIds)
            }
            .show(requireContext())
    }

    /**
     * 操作权限，群管理员和群主
     */
    private fun checkAuthority(): Boolean {
        return IMGroupManager.getInstance().isGroupOwnerOrManger(mChatId, IMUserInfo.getInstance().userId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 273 is handled. The picked files go to the shared
        // view model before navigating, so the upload screen can read them together with the group
        // id.
        if (Activity.RESULT_OK == resultCode && requestCode == 273) {
            val list = PictureSelector.obtainMultipleResult(data)
            mViewModel.addSelectPhoto(list)
            findNavController().navigate(ChatGroupImageFragmentDirections.actionToChatGroupImgUploadFragment(mChatId))
        }
    }
}
