/*
 * Lets the user gather up to twelve images plus a caption for a group chat and hands them to the
 * activity-scoped ChatGroupImageViewModel for upload. initUI seeds the list and a running kilobyte
 * total from the view model's selectPhotos, then wires the add, send, back and delete actions,
 * while initEventAndData reacts to the view model's observable state. Adding runs in this order:
 * permission request, uploadCheck, a 200 on uploadState, openAlbum, and finally onActivityResult,
 * which appends the picked images. Every path edits mDatas and mSize together, so the total passed
 * to startUpload stays in step with the list.
 */
package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.im.dapter.AddGroupPhotoAdapter
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_chat_group_img_upload.*

class ChatGroupImgUploadFragment : BaseFragment() {
    private val args by navArgs<ChatGroupImageFragmentArgs>()

    // Filled from args.groupId and passed to both uploadCheck and startUpload.
    private var mChatId: Long = 0

    val mViewModel : ChatGroupImageViewModel by activityViewModels()

    private val mDatas = mutableListOf<LocalMedia>()
    // Running total in kilobytes, where each item's size is divided by 1024 with integer
    // truncation before it is summed, so a 3000-byte image adds 2.
    private var mSize: Long = 0
    private lateinit var mAdapter: AddGroupPhotoAdapter
    override fun getContentViewId(): Int {
        return com.jallalia.module.im.R.layout.fragment_chat_group_img_upload
    }

    override fun initUI() {
        super.initUI()
        mViewModel.setUploadState()


        mChatId = args.groupId
        mSize = mViewModel.selectPhotos.sumOf { it.size / 1024 }
        mDatas.addAll(mViewModel.selectPhotos)

        // Hides the add button as soon as the cap is reached, for example when the page opens with
        // 12 photos already selected.
        if (mDatas.size >= MAX_SIZE) {
            tv_add.gone()
        }else {
            tv_add.visible()
        }

        mAdapter = AddGroupPhotoAdapter(mActivity, mDatas)

        val manager = GridLayoutManager(requireContext(), 3)
        recyclerView.layoutManager = manager
        recyclerView.adapter = mAdapter

        //分割线
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, SizeUtils.dp2px(4f), false))
        }
        tv_add.setOnDebouncedClickListener {
            // The album is not opened here; it opens later, when uploadState reports 200 in
            // initEventAndData.
            PermissionHelper.requestAlbumPermission { mViewModel.uploadCheck(mChatId) }
        }
        cusActionBar.more.setOnDebouncedClickListener {
            // Sending needs at least one image and a caption with no sensitive words; either
            // failure shows a toast and sends nothing.
            if (mDatas.isEmpty()) {
                ToastUtil.showShort(getString(com.jallalia.module.im.R.string.im_please_select_img))
                return@setOnDebouncedClickListener
            }

            if (SensitiveWordManager.getInstance().checkWord(tv_content.text.toString())) {
                //含有敏感词
                ToastUtil.showShort(getString(com.jallalia.module.im.R.string.im_photo_no_allow_contain_sens_word))
                return@setOnDebouncedClickListener
            }
            KeyBoardUtils.hideSoftInput(tv_content)
            mViewModel.setUploadState()

            //上传时关闭页面
            mViewModel.startUpload(mDatas,mChatId, mSize, tv_content.text.toString())

        }

        cusActionBar.back.setOnClickListener {
            mViewModel.setUploadState()
            // A confirmation is asked for only when leaving would discard selected images.
            if (mDatas.size != 0) {
                val dialog =
                    SecondConfirmDialog().setTitle(getString(com.jallalia.module.im.R.string.im_sure_to_give_up_upload_img))
                        .setConfirm(getString(com.jallalia.module.im.R.string.txt_ok))
                        .setConfirmTextColor(com.jallalia.module.im.R.color.theme_text_color)
                        .setConfirmListener {
                            findNavController().popBackStack()
                        }
                dialog.show(requireContext())
            } else {
                findNavController().popBackStack()
            }
        }
        //移除图片
        mAdapter.setDelListener {
            // The size is subtracted before the removal because both steps look the item up by the
            // same index; removing first would subtract the next item's size or go out of range.
            mSize = mSize - mDatas[it].size / 1024
            mDatas.remove(mDatas[it])
            mAdapter.notifyItemRemoved(it)
            if (mDatas.size < MAX_SIZE) {
                tv_add.visible()
            }
        }
    }

    override fun initEventAndData() {

        observe(mViewModel.uploadState){
            if (it==200){
                // Rechecks the cap because images may have been added since the button was tapped.
                if (MAX_SIZE - mDatas.size <= 0) {
                    ToastUtil.showShort(getString(com.jallalia.module.im.R.string.im_most_select_12_img))
                    return@observe
                }
                openAlbum()
            }
        }

        observe(mViewModel.uploadStatus) {
            when (it) {
                is ChatGroupImageViewModel.UploadStatus.StartUpload -> {
                    //立即关闭
                    findNavController().popBackStack()
                }
                is ChatGroupImageViewModel.UploadStatus.FailUpload -> {
                    //无法发送图片
                    when (it.code) {
                        // Codes 402 and 407 close the whole activity; any other failure code
                        // leaves the page open.
                        402, 407 -> {
                            mActivity.finish()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun openAlbum() {
        AlbumPicker.Builder(this)
            .enableCompress(true)
            .isGif(true)
            .minNum(1)
            .maxNum(MAX_SIZE - mDatas.size)
            .enablePreview(true)
            .limitSize(true)
            .requestCode(RESULT_TYPE_PICTURE)
            .pick()
    }

    companion object {
        const val MAX_SIZE = 12
        const val RESULT_TYPE_PICTURE = 0x111
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_TYPE_PICTURE) {
            val selectResult = PictureSelector.obtainMultipleResult(data)
            mSize += selectResult.map { it.size / 1024 }.sum()
            Mloger.e("----------sum==${mSize}")
            mDatas.addAll(selectResult)
            // After addAll the new items start at the list size minus the picked count, so 10 held
            // plus 2 picked gives start 10 and count 2, and the add button then hides at 12.
            mAdapter.notifyItemRangeInserted(mDatas.size - selectResult.size, selectResult.size)
            if (mDatas.size >= MAX_SIZE) {
                tv_add.gone()
            }else{
                tv_add.visible()
            }
        }
    }
}
