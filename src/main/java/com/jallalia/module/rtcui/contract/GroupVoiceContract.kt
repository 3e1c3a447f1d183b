/*
 * Group voice view contract; it adds nothing to VoiceContract.View.
 */
package com.jallalia.module.rtcui.contract

interface GroupVoiceContract {
    interface View : VoiceContract.View
}
