/*
 * Receives the picker's confirm and cancel events with the hosting activity and the media list.
 * Cancel may deliver a null list, and ImagePicker keeps the current instance.
 */
package com.luck.picture.lib.imagepicker

import androidx.appcompat.app.AppCompatActivity

import com.luck.picture.lib.entity.LocalMedia

/**
 * @describe picker的 取消和确定回调
 */
interface ImagePickerBackCallback {
    fun onBackClicked(context: AppCompatActivity, images: List<LocalMedia?>)

    fun onCancelClicked(context: AppCompatActivity, images: List<LocalMedia?>?)
}
