/*
 * Single voice view contract; it adds nothing to VoiceContract.View.
 */
package com.jallalia.module.rtcui.contract

interface SingleVoiceContract {
    interface View : VoiceContract.View
}
