package com.jallalia.lib.widget.constants

import android.animation.AnimatorSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

//动画业务

object AnimConstants {
    /**
     * These are mutable and are read each time a set is built, so a change affects only sets
     * created afterwards.
     */
    var DURATION: Long = 200
    var DURATION_SHORT: Long = 100

    /**
     * Each access returns a new set that shares one interpolator. Its duration is applied to every
     * child animation.
     */
    val animationSet: AnimationSet
        get() {
            val animationSet = AnimationSet(true)
            animationSet.duration = DURATION
            return animationSet
        }

    val animatorSet: AnimatorSet
        get() {
            val animatorSet = AnimatorSet()
            animatorSet.duration = DURATION
            return animatorSet
        }
}

fun AnimationSet.addSelfScale(from: Float, to: Float) {
    // The pivot is the view's own centre, e.g. 0.5 of its width and height.
    addAnimation(ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
}

fun AnimationSet.addAlphaOut() {
    addAnimation(AlphaAnimation(1.0f, 0.0f))

}

fun AnimationSet.addAlphaIn() {
    addAnimation(AlphaAnimation(0.0f, 1.0f))

}

/**
 * Values are fractions of the view's own height, e.g. 1f to 0f slides up from one full height
 * below.
 */
fun AnimationSet.addSelfYTranslate(from: Float, to: Float) {
    addAnimation(TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, from,
            Animation.RELATIVE_TO_SELF, to))
}

/**
 * Values are fractions of the view's own width.
 */
fun AnimationSet.addSelfXTranslate(from: Float, to: Float) {
    addAnimation(TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
            Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f))
}

/** The same as set.addSelfScale(from, to), for callers that pass the set. */
@JvmName("addSelfScaleOf")
fun addSelfScale(set: AnimationSet, from: Float, to: Float) = set.addSelfScale(from, to)

/** The same as set.addAlphaOut(), for callers that pass the set. */
@JvmName("addAlphaOutOf")
fun addAlphaOut(set: AnimationSet) = set.addAlphaOut()

/** The same as set.addAlphaIn(), for callers that pass the set. */
@JvmName("addAlphaInOf")
fun addAlphaIn(set: AnimationSet) = set.addAlphaIn()

/** The same as set.addSelfYTranslate(from, to), for callers that pass the set. */
@JvmName("addSelfYTranslateOf")
fun addSelfYTranslate(set: AnimationSet, from: Float, to: Float) = set.addSelfYTranslate(from, to)
