/*
 * Fixes Glide's CustomViewTarget to a plain View receiving a Bitmap for subclasses.
 */
package com.jallalia.lib.imageload.config

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget

abstract class ViewTarget(view: View) : CustomViewTarget<View, Bitmap>(view){}
