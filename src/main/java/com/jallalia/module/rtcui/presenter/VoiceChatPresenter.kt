/*
 * Base presenter type for voice call screens, bound to a VoiceContract view.
 */
package com.jallalia.module.rtcui.presenter

import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.module.rtcui.contract.VoiceContract

abstract class VoiceChatPresenter<T : VoiceContract.View> : XPresenter<T>()
