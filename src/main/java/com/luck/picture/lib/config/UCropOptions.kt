package com.luck.picture.lib.config

import com.yalantis.ucrop.UCrop

/**
 * 裁剪配置: the UCrop options the picker hands to its crop screen (basicUCropConfig).
 */
class UCropOptions : UCrop.Options()
